/*
 * Supplies, as a zero-argument Kotlin function, an audio focus listener that ignores every focus
 * change; VolumeHelper builds its shared listener lazily from the singleton instance.
 */
package app.web;

import android.media.AudioManager;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class FocusListenerFactory extends Lambda<AudioManager.OnAudioFocusChangeListener> implements Function0<AudioManager.OnAudioFocusChangeListener> {
  public static final FocusListenerFactory instance = new FocusListenerFactory();

  FocusListenerFactory() {
    super(0);
  }

  private static final void ignoreChange(int focusChange) {}

  @Override
  public final AudioManager.OnAudioFocusChangeListener invoke() {

    return FocusListenerFactory::ignoreChange;
  }
}
