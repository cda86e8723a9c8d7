package player.event;

/**
 * 每个监听器的管理中心类
 */
public interface ListenerRegistry {

    /**
     * Type of visitor to iterate listeners
     */
    interface ListenerVisitor {
        /**
         * Called once per listener during forEachListener, in list order.
         */
        void visit(PlayerListener listener);
    }

    /**
     * Observer that is told when a listener is added or removed under a key.
     */
    interface KeyListener {

        void onAdded(String key, PlayerListener listener);

        void onRemoved(String key, PlayerListener listener);
    }

}
