/*
 * The library first sends ON_CREATE and later ON_RESUME and ON_PAUSE, which this stub never does.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for lifecycle-process's ProcessLifecycleOwner (an AAR only, which Maven puts on no
 * class path): the lifecycle of the running application's process. ON_START goes out when its
 * first activity has started, after the activity's own callbacks, and ON_STOP when its last one
 * has stopped.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final Application application;
    private final List<LifecycleEventObserver> observers = new ArrayList<>();
    private Lifecycle.State state = Lifecycle.State.CREATED;
    private int startedCount = 0;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // A new observer gets no catch-up events here; the library brings it up to the current
            // state at once.
            observers.add(Lifecycling.lifecycleEventObserver(observer));
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            // Removing throws here; the library removes the observer.
            throw new UnsupportedOperationException();
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    };

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostStarted(Activity activity) {
                if (startedCount++ == 0) {
                    dispatch(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityPostStopped(Activity activity) {
                if (--startedCount == 0) {
                    // Sent at once here; the library waits briefly after the last stop before
                    // sending ON_STOP.
                    dispatch(Lifecycle.Event.ON_STOP);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** One owner for each application: a new application is a new process. */
    public static LifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ProcessLifecycleOwner(application);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void dispatch(Lifecycle.Event event) {
        state = event.getTargetState();
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(this, event);
        }
    }
}
