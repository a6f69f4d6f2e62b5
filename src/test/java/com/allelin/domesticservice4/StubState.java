package com.allelin.domesticservice4;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Reads the stub server's state where the app has no call to read it back. */
final class StubState {
    private StubState() {
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) {
        try {
            Field b = StubServer.class.getDeclaredField("backend");
            b.setAccessible(true);
            Object backend = b.get(StubServer.shared());
            if (name.equals("this")) {
                return (T) backend;
            }
            Field f = backend.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(backend);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seed vender's row on the server. */
    static JSONObject vender() {
        return StubState.<Map<String, JSONObject>>field("venders").get(TestSupport.PHONE);
    }

    static List<JSONObject> suggestions() {
        return field("suggestions");
    }

    /** The positions the server has received, copied under the backend's lock. */
    static List<JSONObject> positions() {
        Object backend = field("this");
        synchronized (backend) {
            return new ArrayList<>(StubState.<List<JSONObject>>field("positions"));
        }
    }
}
