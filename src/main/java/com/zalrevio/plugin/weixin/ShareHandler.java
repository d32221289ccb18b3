/*
 * Has only a private constructor, so it is never instantiated.
 */
package com.zalrevio.plugin.weixin;

/**
 * Its canonical name is the action of the local broadcast that carries a share's result
 * (extra "code").
 */
public final class ShareHandler {
    private ShareHandler() {
    }
}
