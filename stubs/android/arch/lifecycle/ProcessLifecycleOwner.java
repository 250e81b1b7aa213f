// Stand-in for android.arch.lifecycle:extensions' ProcessLifecycleOwner, whose served package
// does not load here (it needs android.arch.lifecycle:viewmodel, which is not served). The
// process's Lifecycle on the real runtime's LifecycleRegistry: started when the app's first
// activity starts, stopped when its last one stops. ProcessLifecycleOwnerInitializer, a provider
// that the manifest declares, sets it going at process start.
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private int startedCount;

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        return instance;
    }

    static void init(Context context) {
        instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (++instance.startedCount == 1) {
                    instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Unlike the library, this stub sends no ON_RESUME or ON_PAUSE, and it sends
                // ON_STOP at once instead of after the library's short delay.
                if (--instance.startedCount == 0) {
                    instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
