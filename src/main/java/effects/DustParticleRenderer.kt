/*
 * Sets up the particle renderer with ten dust images and keeps the default radius of 0.04 and cap
 * of 50, so each particle spans 80 units of the 1000-unit grid.
 */
package effects

import ly.img.android.pesdk.backend.decoder.ImageSource
import resources.R

class DustParticleRenderer : ParticleRenderer(
    images = listOf(
        ImageSource.create(R.drawable.dust_particle_01),
        ImageSource.create(R.drawable.dust_particle_02),
        ImageSource.create(R.drawable.dust_particle_03),
        ImageSource.create(R.drawable.dust_particle_04),
        ImageSource.create(R.drawable.dust_particle_05),
        ImageSource.create(R.drawable.dust_particle_06),
        ImageSource.create(R.drawable.dust_particle_07),
        ImageSource.create(R.drawable.dust_particle_08),
        ImageSource.create(R.drawable.dust_particle_09),
        ImageSource.create(R.drawable.dust_particle_10),
    )
)
