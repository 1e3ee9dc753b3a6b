// Stand-in for the support-chat SDK's user attributes: a plain map built by its Builder.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public final class UserAttributes {
    public final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static final class Builder {
        private final HashMap<String, Object> attributes = new HashMap<>();

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            // Custom values share one flat map with user_id and email, unlike Intercom, which
            // keeps them apart.
            attributes.put(key, value);
            return this;
        }

        public Builder withCustomAttributes(Map<String, ?> values) {
            attributes.putAll(values);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
