// Stand-in for Mob SMSSDK (an SMS sign-in service, not rebuilt): answers a code request as sent, off the main thread.
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        getVerificationCode(null, country, phone);
    }

    public static void getVerificationCode(String tempCode, String country, String phone) {
        new Thread(() -> {
            for (EventHandler handler : HANDLERS) handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
        }, "SMSSDK").start();
    }
}
