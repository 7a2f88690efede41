// Stand-in for Mob SMSSDK (an SMS sign-in service, not rebuilt): a listener of its answers.
package cn.smssdk;

public abstract class EventHandler {
    /** @param data the answer, or a Throwable whose message is the service's JSON error */
    public void afterEvent(int event, int result, Object data) {
    }
}
