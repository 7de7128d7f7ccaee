/*
 * Hosts the main screen. It lays the window out edge to edge, sends deep-link URIs from the launch
 * intent and from new intents to MainViewModel, installs a KARTE in-app message listener, and sets
 * composed MainScreen content. The view model is built lazily, on first use, and the same instance
 * is shared by onCreate, onNewIntent, onResume and the compose lambda. Pause and resume are
 * forwarded to Adjust, and each resume starts a refresh in the view model's scope.
 */
package com.belvenor.rurubu.presentation.ui;

import support.Builders;
import support.InAppMessageListener;

import lang.Unit;

import callback.ActivityCallback;

import runtime.Composer;

import main.BaseMainActivity;
import main.MainScreenKt;
import main.MainViewModel;
import main.RefreshOnResume;

import functions.Function0;
import functions.Function2;

import jvm.Intrinsics;
import jvm.Lambda;
import jvm.Reflection;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;

import activity.EdgeToEdgeApi29;
import activity.EdgeToEdgeApi30;
import activity.EdgeToEdgeBase;
import activity.EdgeToEdgeImpl;
import activity.SystemBarStyle;

import composition.ComposableLambda;

import content.ActivityContent;

import di.AppContainer;

import com.adjust.sdk.Adjust;

import io.karte.android.inappmessaging.InAppMessaging;

public final class MainActivity extends BaseMainActivity {
    public static final int STABILITY = 0;
    public AppContainer appContainer;
    /**
     * Resolves MainViewModel on its first getValue, using the store, factory and extras producers
     * built in the constructor.
     */
    public final ViewModelLazy viewModel$delegate;

    public MainActivity() {
        // Each producer only calls the activity's own getter when invoked, so the store, factory
        // and extras are read when the view model is first requested, not while the activity is
        // being constructed.
        final class FactoryProducer extends Lambda implements Function0 {
            public FactoryProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return MainActivity.this.getDefaultViewModelProviderFactory();
            }
        }
        final class StoreProducer extends Lambda implements Function0 {
            public StoreProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return MainActivity.this.getViewModelStore();
            }
        }
        final class ExtrasProducer extends Lambda implements Function0 {
            public ExtrasProducer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return MainActivity.this.getDefaultViewModelCreationExtras();
            }
        }
        // The arguments go store, factory, extras, in the order ViewModelLazy's constructor takes
        // them, not the order the classes are declared.
        this.viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MainViewModel.class),
                new StoreProducer(),
                new FactoryProducer(),
                new ExtrasProducer());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lay the window out edge to edge before the activity is created.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0);
        SystemBarStyle navigationBarStyle = new SystemBarStyle(0);
        View decorView = getWindow().getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        EdgeToEdgeImpl edgeToEdge;
        // For example, SDK_INT 30 or higher picks EdgeToEdgeApi30, 29 picks EdgeToEdgeApi29, and
        // 28 falls back to EdgeToEdgeBase.
        if (sdkInt >= 30) {
            edgeToEdge = new EdgeToEdgeApi30();
        } else if (sdkInt >= 29) {
            edgeToEdge = new EdgeToEdgeApi29();
        } else {
            edgeToEdge = new EdgeToEdgeBase();
        }
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, false, false);
        edgeToEdge.adjustLayout(getWindow());

        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated. Its launch intent's link was
        // already handled, so skipping it here avoids handling it twice.
        if (savedInstanceState == null) {
            Uri deepLinkUri = getIntent().getData();
            if (deepLinkUri != null) {
                ((MainViewModel) viewModel$delegate.getValue()).handleDeepLink(deepLinkUri);
            }
        }

        // Registers a handler for KARTE in-app messages.
        InAppMessageListener messageHandler = new InAppMessageListener();
        messageHandler.callback = new ActivityCallback(1, this);

        InAppMessaging inAppMessage = InAppMessaging.v;
        // When InAppMessaging.v is null, no listener is installed and messageHandler goes unused.
        if (inAppMessage != null) {
            inAppMessage.u = messageHandler;
        }

        ActivityContent.setContent(this, new ComposableLambda(
                -48414625, true, new Function2() {
                    @Override
                    public final Object invoke(Object composerArg, Object changed) {
                        Composer composer = (Composer) composerArg;
                        // Skip the content when nothing it reads has changed.
                        if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                            composer.skipToGroupEnd();
                        } else {
                            // The screen reads the same lazily created view model that deep links
                            // were sent to.
                            MainScreenKt.MainScreen((MainViewModel) MainActivity.this.viewModel$delegate.getValue(), null, null, composer, 0);
                        }
                        return Unit.INSTANCE;
                    }
                }
        ));
    }

    @Override
    public void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);

        // Links arriving while the activity already exists come here instead of onCreate, and
        // intents with no data are ignored.
        Uri deepLinkUri = intent.getData();
        if (deepLinkUri != null) {
            ((MainViewModel) viewModel$delegate.getValue()).handleDeepLink(deepLinkUri);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        com.adjust.sdk.Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainViewModel vm = (MainViewModel) viewModel$delegate.getValue();
        // The refresh runs in the view model's scope, so it is tied to the view model's lifetime
        // rather than to this activity instance.
        Builders.launch(ViewModelKt.getViewModelScope(vm), null, new RefreshOnResume(vm, null), 3);

        // Adjust is resumed here and paused in onPause, so it follows the activity's foreground
        // state.
        com.adjust.sdk.Adjust.onResume();
    }
}
