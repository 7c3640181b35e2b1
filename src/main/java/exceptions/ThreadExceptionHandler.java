/*
 * Acts as a Kotlin coroutine exception handler that, only on Android API 26 and 27, passes a
 * coroutine's uncaught throwable to the handler returned by a static Thread method found through
 * reflection. On every other API level, handleException does nothing. The reflected Method is
 * cached in _preHandler, with the object itself as the not-yet-looked-up marker, so later calls
 * skip the lookup; a failed lookup is cached as null.
 */
package exceptions;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ThreadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this until the first lookup, then the Method or null; volatile so a result written by
     * one thread is seen by others.
     */
    private volatile Object _preHandler = this;

    public ThreadExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method preHandler = this.findPreHandler();
            if (preHandler != null) {
                Object instance;
                try {
                    // The receiver is null because the method is static; checked reflection
                    // failures are rethrown unchecked.
                    instance = preHandler.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                // A null or non-handler result is ignored, and the throwable goes unreported.
                Thread.UncaughtExceptionHandler handler = instance instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) instance : null;
                if (handler != null) {
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
    }

    // Looks up Thread.getUncaughtExceptionPreHandler once; "this" marks a lookup not yet done
    private Method findPreHandler() {
        Object preHandler = this._preHandler;
        if (preHandler != this) {
            return (Method) preHandler;
        } else {
            Method handlerMethod;
            try {
                Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                    method = null;
                }

                handlerMethod = method;
            } catch (Throwable ignored) {
                handlerMethod = null;
            }

            this._preHandler = handlerMethod;
            return handlerMethod;
        }
    }
}
