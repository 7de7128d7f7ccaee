/*
 * Declares the app's Application class, which adds nothing to BaseApplication.
 */
package com.belvenor.rurubu.presentation;

import app.BaseApplication;

public final class Application extends BaseApplication {}
