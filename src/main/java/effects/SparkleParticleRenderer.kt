/*
 * Sets up the particle renderer with ten sparkle images, one picked per particle, and a radius of
 * 0.06 instead of the default 0.04, giving particles 120 units wide on the 1000-unit grid.
 */
package effects

import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.R

class SparkleParticleRenderer : ParticleRenderer(
    images = listOf(
        ImageSource.create(R.drawable.sparkle_particle_01),
        ImageSource.create(R.drawable.sparkle_particle_02),
        ImageSource.create(R.drawable.sparkle_particle_03),
        ImageSource.create(R.drawable.sparkle_particle_04),
        ImageSource.create(R.drawable.sparkle_particle_05),
        ImageSource.create(R.drawable.sparkle_particle_06),
        ImageSource.create(R.drawable.sparkle_particle_07),
        ImageSource.create(R.drawable.sparkle_particle_08),
        ImageSource.create(R.drawable.sparkle_particle_09),
        ImageSource.create(R.drawable.sparkle_particle_10),
    ),
    particleRadius = 0.06f
)
