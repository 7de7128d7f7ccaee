package com.belvenor.rurubu.presentation.service.notification;

import messaging.RemoteMessage;

import jvm.Intrinsics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;
import com.google.firebase.messaging.FirebaseMessagingService;

import karte.KarteSdk;

import io.karte.android.notifications.Notifications;

import java.util.Map;

import logging.Logger;

import notification.NotificationTask;

import push.PushPayload;

/** The service of push notifications. */
public final class PushNotificationsService extends FirebaseMessagingService {
  /**
   * Called when a message is received.
   *
   * @param message Remote message that has been received
   */
  @Override
  public void onMessageReceived(RemoteMessage message) {
    Map<String, String> data = message.getData();
    Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
    // Adjust uninstall-detection pushes are silent and end here; any other message, or an empty
    // data map, goes on to the KARTE check.
    if (data.isEmpty() || !Util.isAdjustUninstallDetectionPayload(message.getData())) {
      Map<String, String> data2 = message.getData();
      Intrinsics.checkNotNullExpressionValue(data2, "message.data");
      // Only KARTE pushes are shown; other payloads are dropped without a notification.
      if (new PushPayload(data2).isKartePush) {
        try {
          Logger.debug("Karte.MessageHandler", "handleMessage() context: " + this + ", defaultIntent: null, data: " + data2);
          NotificationTask task = new NotificationTask(this, data2);
          NotificationTask.run(task);
        } catch (Exception e) {
          Logger.error("Karte.MessageHandler", "Failed to show notification. " + e, e);
        }
      }
    }
  }

  /**
   * Called when a new token is generated.
   *
   * <p>Passes the token to Adjust and, when KARTE notifications are set up, to their registrar.
   *
   * @param token The token used for sending messages to this application instance.
   */
  @Override
  public void onNewToken(String token) {
    Intrinsics.checkNotNullParameter(token, "token");
    Adjust.setPushToken(token, getApplicationContext());
    KarteSdk sdk = KarteSdk.INSTANCE;
    // Null until KARTE notifications have been set up; then the token goes to Adjust only.
    Notifications notifications = Notifications.v;
    if (notifications != null) {
      notifications.a.register(token);
    }
  }
}
