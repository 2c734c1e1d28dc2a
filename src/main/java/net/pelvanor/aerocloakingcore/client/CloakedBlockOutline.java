package net.pelvanor.aerocloakingcore.client;

/** The outline of the targeted block on an alpha-cloaked ship, held back by the level renderer hook. */
public final class CloakedBlockOutline {
    public static Runnable pending;

    private CloakedBlockOutline() {
    }
}
