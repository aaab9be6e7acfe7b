/*
 * Maps build request statuses to handlers: each constant carries an integer code, and getHandler()
 * returns a new handler for that status wrapped in a non-empty Optional. Constants with a body
 * override getHandler(). PENDING and ABORTED use the base method and so get the default handler,
 * which only logs a warning. Callers then invoke handle() on the result with the additional info,
 * builder manager and adapter.
 */
package swdl.Bridge.request;

import static java.util.Optional.of;

import java.util.Optional;

public enum RequestStatus {
    SUCCESSFUL(0) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestSuccessfulHandler());
        }
    },
    FAILED(-1) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestFailedHandler());
        }
    },
    UNCONFIGURED(-3) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestUnconfiguredHandler());
        }
    },
    RDM_UNAVAILABLE(-5) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestRdmUnavailableHandler());
        }
    },
    IS_DUAL_LAN(-6) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestIsDualLanHandler());
        }
    },
    ALREADY_CONNECTED(-7) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestAlreadyConnectedHandler());
        }
    },
    SC3_UNAVAILABLE(-8) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestSc3UnavailableHandler());
        }
    },
    HOMER_SUBSITE(-9) {
        @Override
        public Optional<RequestStatusHandler<Void>> getHandler() {
            return of(new RequestHomerSubSiteHandler());
        }
    },
    PENDING(-2),
    ABORTED(-4);

    /**
     * The code is 0 for SUCCESSFUL; every other constant has a distinct negative code from -1 to
     * -9.
     */
    private final int code;

    RequestStatus(int code) {
        this.code = code;
    }

    /**
     * A new handler is built on each call, so no handler instance is shared between calls.
     */
    public Optional<RequestStatusHandler<Void>> getHandler() {
        return of(new RequestDefaultHandler());

    }

    public int getCode() {
        return code;
    }
}
