// Stand-in for Nearby Messages' SubscribeOptions (not served): strategy and filter of a subscription.
package com.google.android.gms.nearby.messages;

public class SubscribeOptions {
    private final Strategy strategy;
    private final MessageFilter filter;

    private SubscribeOptions(Strategy strategy, MessageFilter filter) {
        this.strategy = strategy;
        this.filter = filter;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public MessageFilter getFilter() {
        return filter;
    }

    public static class Builder {
        private Strategy strategy = Strategy.DEFAULT;
        private MessageFilter filter = new MessageFilter.Builder().build();

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setFilter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(strategy, filter);
        }
    }
}
