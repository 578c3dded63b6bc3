package app.web;

import android.media.AudioManager;

import app.callback.a_2;

import th.l_2;

/**
 * Supplies an audio focus listener that ignores every focus change, so losing focus never alters
 * playback here.
 */
final class FocusListenerFactory extends l_2<AudioManager.OnAudioFocusChangeListener> implements a_2<AudioManager.OnAudioFocusChangeListener> {
  public static final FocusListenerFactory instance = new FocusListenerFactory();

  FocusListenerFactory() {
    super(0);
  }

  private static final void ignoreChange(int focusChange) {}

  @Override
  public final AudioManager.OnAudioFocusChangeListener c() {

    return FocusListenerFactory::ignoreChange;
  }
}
