/*
 * Fires a short confetti burst at a point in a KonfettiView. Each particle is shaped like the
 * heart icon from IconFactory, tinted with the title colour. The true flag lets Konfetti recolour
 * those shapes with the listed blue tones.
 */
package com.dordanor.Utilities;

import com.dordanor.Views.StyleGuide;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

public class KonfettiUtils {

    public static void showHeartConfetti(KonfettiView konfettiView, float x, float y) {
        final IconFactory.IconDrawable drawable = IconFactory.getIconDrawable(
                "menu/like_full_small",
                StyleGuide.COLOR.TITLE
        );
        Shape.DrawableShape drawableShape = new Shape.DrawableShape(drawable, true);

        // The emitter releases up to 80 particles over 200 milliseconds; each lives 100 ms, with
        // speed 3 and damping 1.
        EmitterConfig emitterConfig = new Emitter(200, TimeUnit.MILLISECONDS).max(80);
        konfettiView.start(new PartyFactory(emitterConfig)
                .shapes(drawableShape)
                .colors(Arrays.asList(
                        0xFF0A2A50,
                        0xFF3E5DAA,
                        0xFF1992CD,
                        0xFFB9E8FF))
                .setSpeed(3f)
                .timeToLive(100L)
                .setDamping(1.f)
                .position(x, y)
                .sizes(Size.Companion.getSMALL())
                .build());
    }

}
