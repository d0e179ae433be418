// Stand-in for Nearby Messages' MessageFilter (not served): the namespace/type pairs a subscription
// matches.
package com.google.android.gms.nearby.messages;

import java.util.ArrayList;
import java.util.List;

public class MessageFilter {
    private final List<String[]> namespacedTypes;

    private MessageFilter(List<String[]> namespacedTypes) {
        this.namespacedTypes = namespacedTypes;
    }

    public boolean matches(Message message) {
        for (String[] t : namespacedTypes) {
            if (t[0].equals(message.getNamespace()) && t[1].equals(message.getType())) {
                return true;
            }
        }
        return namespacedTypes.isEmpty();
    }

    public static class Builder {
        private final List<String[]> namespacedTypes = new ArrayList<>();

        public Builder includeNamespacedType(String namespace, String type) {
            namespacedTypes.add(new String[]{namespace, type});
            return this;
        }

        public MessageFilter build() {
            return new MessageFilter(new ArrayList<>(namespacedTypes));
        }
    }
}
