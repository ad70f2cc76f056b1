package com.dalvitor.dalvitor_mobile_android.core.service;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Activity's main router for code that has no controller at hand.
 */
public class RouterService {
    private static Router router;

    public static Router getRouter() {
        return router;
    }

    public static void setRouter(Router mainRouter) {
        router = mainRouter;
    }

    public static boolean isTopController(Controller controller) {
        List<RouterTransaction> backstack = router.getBackstack();
        return !backstack.isEmpty() && backstack.get(backstack.size() - 1).controller() == controller;
    }

    /**
     * Makes the topmost controller of the given class the root: the screens below it are dropped,
     * the ones above it stay.
     */
    public static void setRoot(Class<? extends Controller> controllerClass) {
        List<RouterTransaction> backstack = router.getBackstack();
        for (int i = backstack.size() - 1; i >= 0; i--) {
            if (backstack.get(i).controller().getClass() == controllerClass) {
                router.setBackstack(new ArrayList<>(backstack.subList(i, backstack.size())), null);
                return;
            }
        }
    }
}
