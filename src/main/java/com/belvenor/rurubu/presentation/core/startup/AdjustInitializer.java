/*
 * Starts the Adjust SDK as a startup initializer that runs after the KARTE initializer, and tags
 * Adjust traffic with the KARTE visitor id.
 */
package com.belvenor.rurubu.presentation.core.startup;

import lang.Unit;

import collections.Lists;

import config.AdjustSettings;

import jvm.Intrinsics;

import android.content.Context;

import startup.Initializer;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import karte.KarteSdk;

import java.util.List;

/** The Adjust initializer. */
public final class AdjustInitializer implements Initializer {
  @Override
  public List<Class<? extends Initializer<?>>> dependencies() {
    // Listing KarteInitializer makes it run first, so KarteSdk.shared is ready when create reads
    // the visitor id.
    return (List)Lists.listOf(KarteInitializer.class);
  }

  @Override
  public Object create(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    AdjustConfig adjustConfig = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production");
    adjustConfig.setLogLevel(AdjustSettings.LOG_LEVEL);
    KarteSdk sdk2 = KarteSdk.INSTANCE;
    String visitorId = KarteSdk.shared.getVisitorId();
    Adjust.addGlobalPartnerParameter("visitor_id", visitorId);

    Adjust.initSdk(adjustConfig);
    return Unit.INSTANCE;
  }
}
