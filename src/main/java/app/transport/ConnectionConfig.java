/*
 * Holds connection settings that cannot change once built: the endpoint route, port, timeout and
 * TLS policy. They are assembled through the nested Builder, whose setters return the builder so
 * they can be chained in any order before build is called.
 */
package app.transport;

import discovery.rpc.Route;
import platform.TlsSettings;

/**
 * Connection configuration info
 *
 */
public class ConnectionConfig {


        private final Route endpoint;
        private final int port;
        private final int timeout;
        private final TlsSettings policy;

        /**
         * Copies the builder's current values, so changing the builder afterwards does not alter
         * this object.
         */
        private ConnectionConfig(Builder builder) {
            endpoint = builder.endpoint;
            port = builder.port;
            timeout = builder.timeout;
            policy = builder.policy;
        }

        public Route getEndpoint(){
            return endpoint;
        }

        public int getPort() {
            return port;
        }

        public TlsSettings getPolicy() {
            return policy;
        }

        public int getTimeout(){
            return timeout;
        }

        /**
         * Any field left unset keeps its Java default: null for endpoint and policy, and 0 for
         * port and timeout. build does not check any of them.
         */
        public static class Builder {
            private Route endpoint;
            private int port;
            private int timeout;
            private TlsSettings policy;

            public Builder setPort(int port) {
                this.port = port;
                return this;
            }

            public Builder setPolicy(TlsSettings policy) {
                this.policy = policy;
                return this;
            }

            public Builder setEndpoint(Route endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            public ConnectionConfig build() {
                return new ConnectionConfig(this);
            }

            public Builder setTimeout(int timeout){
                this.timeout = timeout;
                return this;
            }
        }

}
