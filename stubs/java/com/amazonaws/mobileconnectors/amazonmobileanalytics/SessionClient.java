// Stand-in for the AWS Mobile Analytics SDK's session client
// (com.amazonaws.mobileconnectors.amazonmobileanalytics), which can't be had here; the code reaches
// it only through MobileAnalyticsManager.b(), so this name is the stand-in's own. a() resumes the
// session, b() pauses it; the stand-in records the session start events like the SDK.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {
    private final EventClient events;
    private boolean active = false;

    SessionClient(EventClient events) {
        this.events = events;
    }

    public synchronized void a() {
        if (!active) {
            active = true;
            events.a(events.b("_session.start"));
        }
    }

    public synchronized void b() {
        if (active) {
            active = false;
            events.a(events.b("_session.stop"));
        }
    }
}
