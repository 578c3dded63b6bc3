/*
 * Callbacks fired when a confetti view's particle system at a given index starts and when it ends.
 */
package app.confetti;

import nl.dionsegijn.konfetti.ParticleSystem;

import nl.dionsegijn.konfetti.KonfettiView;

public interface KonfettiListener
{
    void onStart(KonfettiView konfettiView, ParticleSystem system, int index);
    void onEnd(KonfettiView konfettiView, ParticleSystem system, int index);
}
