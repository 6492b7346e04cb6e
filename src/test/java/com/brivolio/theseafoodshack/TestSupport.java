package com.brivolio.theseafoodshack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivolio.theseafoodshack.data.RestaurantStatusListHandler;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.stub.OrderingApiStub;

import io.branch.referral.Branch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub server, waiting on the main looper, fresh singletons. */
public final class TestSupport {

    private static OrderingApiStub stub;

    /** Starts the stub once per test JVM and points the app and Branch at it. */
    public static OrderingApiStub stub() {
        if (stub == null) {
            stub = OrderingApiStub.start(0);
            System.setProperty("api.base.url", stub.baseUrl());
            Branch.setAPIUrl(stub.branchUrl());
        }
        stub.setFailing(false);
        stub.setMinClientVersion(0);
        return stub;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean broadcastSent(String action) {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The singletons outlive a test inside one sandbox: start each test with new ones. */
    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[]{RestaurantsDataHandler.class, RestaurantStatusListHandler.class,
                    ResourceMng.class, WLRestaurantMng.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The one switch a test may set: a build that is not the chain's own app. */
    @Implements(Utils.class)
    public static class ShadowNotWLA {
        @Implementation
        public static boolean isWLA(android.content.Context context) {
            return false;
        }
    }
}
