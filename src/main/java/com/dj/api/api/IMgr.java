package com.dj.api.api;

/**
 * Entry point of the component APIs: looks up an API implementation by its interface class.
 * The app registers its manager once at start (IMgr.Companion.setMgr), and Kotlin code reads it
 * with IMgr.getMgr().
 */
public interface IMgr {

    Companion Companion = new Companion();

    /** Returns the implementation registered for cls, or null. */
    <Api> Api get(Class<Api> cls);

    /** Registers api for cls, replacing any earlier one. */
    <Api> void set(Class<Api> cls, Api api);

    int getVersion();

    static IMgr getMgr() {
        return Companion.getMgr();
    }

    final class Companion {

        private static volatile IMgr sMgr;

        private Companion() {
        }

        public IMgr getMgr() {
            return sMgr;
        }

        public void setMgr(IMgr mgr) {
            sMgr = mgr;
        }
    }
}
