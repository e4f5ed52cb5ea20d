/*
 * Holds process-wide SDK state in static fields: an application context, a one-way initialization
 * flag and a version string. initialize stores the context, swapping an Activity for its
 * application context. It then reflectively runs an init method and reads a version field from a
 * class loaded by name, hands the context to SdkConfig, and throws when the availability of two
 * components disagrees with the enabled product types. Context-based accessors go through
 * getContext, so setAppContext or initialize must run first. The setters write SdkConfig's static
 * fields directly, and drawOverlay blends a decoded embedded image onto a mutable bitmap using a
 * shared Canvas and Paint.
 */
package app.sdkcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.StyleRes;
import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.img.android.d_2;

public class SdkContext {
    /**
     * Only written by setAppContext before initialization, or by initialize; the lint warning
     * about a static Context field is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Becomes true in the first initialize call and is never reset, so the reflective setup runs
     * once per process and later setAppContext calls have no effect.
     */
    public static boolean initialized = false;
    /**
     * Stays null until initialize reads it reflectively; getVersionString treats null as an empty
     * string.
     */
    public static String versionName = null;

    /**
     * One Paint and one Canvas are reused by every drawOverlay call; that method locks the canvas
     * first and then the paint, so concurrent calls run one at a time.
     */
    public final static Paint paint = new Paint();
    public final static Canvas canvas = new Canvas();

    /**
     * Draws into the passed bitmap itself and returns that same instance; a null or immutable
     * bitmap is returned untouched. The canvas is shifted by the negated translation before the
     * overlay is scaled into cropTrimmedRect. For example, translation (10, 20) with rect
     * (0,0,100,100) places the overlay at (-10,-20) to (90,80) in bitmap pixels.
     */
    public static Bitmap drawOverlay(Bitmap bitmap, RectF cropTrimmedRect, float translationX, float translationY) {

        synchronized (canvas) {
            // Throws when the shared object's runtime class is anything other than Canvas exactly,
            // including a subclass.
            if (canvas.getClass() != Canvas.class) {
                throw new RuntimeException();
            }
            synchronized (paint) {
                // Same exact-class check for the shared Paint.
                if (paint.getClass() != Paint.class) {
                    throw new RuntimeException();
                }

                if (bitmap == null || !bitmap.isMutable()) {
                    return bitmap;
                }

                // From here on, draws on the shared canvas write directly into this bitmap's
                // pixels.
                canvas.setBitmap(bitmap);

                // Clears whatever state an earlier call left on the shared paint. Alpha is then
                // set to 30 of 255, about 12% opacity, with bitmap filtering and anti-aliasing for
                // smooth scaling.
                paint.reset();

                paint.setAlpha(30);
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);

                // Resetting the matrix discards the previous call's translate; without it,
                // translations would pile up on the shared canvas.
                canvas.setMatrix(null);
                canvas.translate(-translationX, -translationY);
                // The overlay is decoded anew on each call. A null source rect means the whole
                // overlay image is scaled to fill cropTrimmedRect.
                canvas.drawBitmap(loadOverlayBitmap(), null, cropTrimmedRect, paint);
                return bitmap;
            }
        }
    }

    /**
     * Decodes the embedded Base64 text into bytes, then into a new Bitmap, on every call.
     * BitmapFactory returns null when the bytes do not form a decodable image.
     */
    public static Bitmap loadOverlayBitmap() {
        String imgDataBase64 = "iVBORw0KGgoAAAANSUhEUgAAAgAAAAIACAAAAADRE4smAAAsTElEQVR4Ae1d4bHjOM5ECAgBISgEZLDOwMrAysDMwMpAzkCTAUNQCAyBIfCr2ifI1DNh+c1tfTMg3b9udtZXC7tJdgMgCP8foJAUBIJx92eoEy5puAKkHH1jX0AchqoJcLwGlv1fDVAnyKtfQMoB1WLQKBBCyuCgVvQhvQGoF3RPb2Bs/AsgEDS6BqbGvwACaHsT+AV1AK/4W18AQy3gCxTAR2vAQxW4xHSD3/kC/qlI9NK7hqg6H8SLspiPv4C+kv0v6ouZQuUEEMfndUtcOQH6qJ9nR2sg1kD+FSdQ4GLS4MA82B+uZvJJRQXkFwT8uRp2VQl99xuGiOyTX4//+AuYqtj/BBGPiVITATjtEel4pdRFAJ/2uP08K9KBYXwPaT5OC9Vlg/kneQ0cUwHcQvz6F7BAXVuA/3GNsG8ofqBQmw3uUg7dCglcZQSgJHizvO1qy4OM3wPCH64BV1fnR8QfdkqAcWD86Q86KP9+o/EjGMfwrhVSpPPUWvy9YoMbsEIqAVrSgXBSCFC3FdK/sV+txc/Kv93OEpgrawiYfybsSWkIaMcK3SurB1P8Ufyk2OB2rNCoEKCV+BW2tGOFXG2N0RiUkkgZUfmumrFCfW0EgNOPKlxB6YtvQAcqRrix+BfFBjdjhVgnQL3xk+cyWwYQVG6FLjOs6PTjotaSCF5T8iUXJLSo3gqxT4kLPig6BKheB1/+/dvzEwGi/KParSDN+arAtMFTA/Gz3+8KTiF/tVZoaxx034zwwlAPvsc/7cifx+8U8tdqhfqwXxVihOMAgnp1sJA/lzu9Tv4KrRD7fFVki2VE+IuB3anvT0z/Y/x9KBRKexPkJ+77njv835YA3kvuaPm79z+6zDGtiP5Mv1sSObMv7gr8l5MfkMclCZaJf9sK0TUWd4U58N8b/NWnb5jo9+KPShM4EvzN4DGmPcL5p1ZIgVghhr8VNBZjuP4P8Rsr/fReGW72UyukIKDJeRYz/rQkoiAYHWkSTz+2QgrOVq657bG8xYAlHWBEQzcdf+OH43SAcPp7o3/N3un34zeS98Vbeonu51ZIYCHve/tPhvl4e+QXdP/JMB9KOkRN/42gJf0ni5eiNfILzjH9J4t3NLn/0QH737etzhj5Bdf0GhP9XlXMRt2Lwu+TX4/fUtH3+t+Jl0H/Co3+/hPmQomPjJQV8iu//9Hi5fk3rJAnU3VMnfyXeJzI8HbIL7i8vf+RT8m9a4WsFH3vzzFPzo3LM/mXlN6P3wT5NeXqJ+fmIP/9+0xJfHsJ2Cj69tqap/BE/lILG49z8CMXCGWl6Bu0Ne/2//19LDa942lalvlMZUKNaOBhA0Xw4578xZQQzvsXoSR+Qx0PFz1b2ZXThFxMoF0LVsh3IDCSALqjPg1QwEX6hC1Wp5DfxAqIp+MyiS/rx+m7FQps7l7j+E6O3Jf1Y8DdPxXy23IAsXunTHIqH6BD/k/lJDGlABaN/Epd5FpuBD4J+S0gHJd8TkGr6VIoN8J6cc/Gwqf3aoRz+dMRBLNDm62c03s1wshlBe0en2GLQ84mjfyKTOQKZl7e9RWg1ggnVO4D/TJ+q5UV8mstLX0Fjz/E1wW/Uo/EoGb9gu1O5vhWgTzqBGAwAER9C3RKj4SqlIO5sacEpPNfJ38OBstHAIdJlwD/vDXk3wNYPQLwFmHO/6wE9rKwPWilv2DkcRNWy9esng45olr9PhuYbQ+JtQ3Qq4VdTSo6S+FvZ5pXNSC/1+NL2ZdkpuNXDjTI42f9BNPj90ohMRh42UyYqhRuemUJ6GJ3MLMC5ECDlAaFAPG9MnEoN9IFMvCymaxUhQCjniXL0ZeXiTPR8Qqi449nNnL5ik8oCqURDb1l7RQCeM0kRX2jGIKBxP8lJgHk8XdpB1eO32F8ofV49H6+oKWXfVIkpRkCi0sgcP/qpOhn7ye2sfmlBLmKobK8FbB0RATbo037qCazx9dL4L4WtXtrCS/dzcLuN4yvbcy4bmzRMgHQv0hmDOoSEB044pMaYMvsh10I/nUqE4fCRjFazfaWWNwdXF7tu8JGgXbHdwkBgvK3DgowvQFq15WGstWLeFw0DaYn14DEf/zwn1ozNoZRKWm8//Bfb3i0JZYJIPHHN24BX5NxDfjqzdrhjQkGFCxvgaFIgHRTVsd01DR5tj7OX0D7M0CXeLiYrvneiwSQ0h0fzoK4Ku0AhhBfpbTno1kQtNh+7HZQCOA1hRToVUnU2Z/jK2BtpsFVSaLZ1ECsEECPP02kNgQGsj/NXxBUkxDOek+UA2NAjQABdZPkXX/qR68PSrG8BjYM+t+G+XLq+zEqrDGFRSFAcppE0jGBRWAqI6JmE3WQ9Unu8BS/SwewpADZB3p/eNdNqXtbHXOHt3Q9ssHwvJ6X9CYCWah7BDq+AK1YoUO4v7/j5Xpgg+FZB1Os4/cXyRo6RQWqVnCs4fdnr031jBoBJH6u4vfvo+bks5KPL2d9vPXfP/frE2rFkCWmBCVR36djeAQ7Qx4HbXKRi0VVg0s6RBysdLwspKjA6FKCoqrrjZ9+eE97XBUn5IdyXMcMCJ2dmn8gpSDIIUH5dz2F4zlxpobcXpU1AF6p/45mh9yyks0tqMChT6DUfynYnHCqXuCasOiEmLXUxhBNDrnFosWJXdEG/wIPapf/EEwOeew0AbdQcQ08VQb4cFh6OMNfC3XC97lUDInAcNfiB3IFCsSRrOV5BYEKTsg/uV5/MC7cn420O+mH4JAnPlCLv/BcQvQXNFbvVhiQrQFwL9YK3UPKEUa2NOFBYQDv7JF7md1EdrMPIYRlujDaerNSV+5Z0AwYXia4u370SwghzGNPxjL9Snsb7u4vY1B0sFW4N6a8nnK+99YrvDr/leaeZdf3zjXEj1d+a9bt9fsa8HJwmn6+mafCAa8L4fu++uHtlzgvMS1lHagwIORrgBUrZAXkc/EejvP3w/7A72zHL2p9KEhh9SS857ZHt0I2Nr+9cuHjCk73Le0xWo4faM7Fi8SnY8anNaBbIRObn3bFWU8JbfFGoEL8wRT/47a2VSnsn05CzoTwgRUyUvSKqPW9h+fhlz4JYJAzwaYO7PPgOk0KB/d9H8QkiGDXCtFccHmFzMY+umu+QmASX2AvfmVqcYnRw/CNAVnEnS0rpBe9WOV/950BfRJALAoHYZOxtJcqhSP2307CMd/ubVohWf7H/Hffyts3SgJYI/UmdeC91KWqMLqLiiz4VSSTN8j/k6YDI+KeLXNGgKHUCBjPNtNeuhRm9SnIWBSOHu2lfXX+T2qNBNJUEA4zGU376lLY6z0O3TOZ4mCc/4Uit1MIEOX/TG93MPTEmS6FWWOAeL7BzstmgkGb51AocisMgE3uDAr5jZX/dSmMGgN+fSuReDJ3zUsw61ZQYUA2KNIL+U3Bvy+FtUeR445Mgc3zX81suCIBpJDEOvkrkcLajLDu8YE41ML/U0kf9CUCxE04LDr565DCYh2VxC/FEcEWKCqxKEVujs8E2HIeevD1SOHiPvgL7H4Dig9Si9xdeCZADzoqk8JlBkQQVMN/vchL4YkAE+ioTAorDOgq4n8ijRsLFBgAevW3Vil8XP21rwOVMAsMAL32V6UUVh74a4v/uRkG/U3LOqWwMCPqN32sTz0LKjduz6MOQc/7ViqFV3RRz/tWy//0/DAC6KhZCstJeFz3qq0kJhiVza8RKSwMsL//6SUxhf8Cp2x+DUhhAS0D1IGT4mtf9vs6ZfNrRQofo9KSmIrWpDA0wf/3+30blMI6Ki6JKfxvUwq/j6q6IxW0I4W7tvgfj940b0wK+w5qRFAHeTtlvGGbUjgw6KjUB0VlvF2DUjg6bJD/vbL5tSeFp5r5T/pkOK9sfo1JYc/N8l/Z/JqSwvHcMP/vyubXkBRmhHpx3B3JoKANHdgAlO5IDQ1JYQUf/rcmhQUf/rcqhVsAxWb5r0hhT9AU3NGzNm1J4cAN8l/J+zYohaOD9tD/DZvfnyUe/3n+I8Ifg//jmx/58Oel8B/N+/Z/cu/hP7z54e2Pdx5STOEEfwzs/2zn3f3PHv7zX9B5ODj80zJs+pPzY/nPZ2Ju0CrEifEn/laBsc0cHLYXv/IN9E3m4Pp43WViTtAY8Ba3aWON5aBlbvuMz/ETNIJrfFxG4awdA7GJ6LNHqfL4Ox8RWgCG3ZNU960d4xKnlkpwgTIrSHhrxw/E7DaK6KD5a2PklhLQoXsUJZfYkB9Y8iepxAr5NmryMq81PMSvU14eqBf37QsI9O2emkeoFnilx0Ocp7AdgxhaqUjy7WF9fP9gADexAK4xzY8dcKAHA06///KAwSc7ZQ/E/nEO+tpvIsmUJd52QL/NXcKv+MOp+txHSml57IH/iBgaVkZ4qt/6+G0HjCgMWAi4bvLnfn/Y9sARoM+e5lu4kfhlB2S4xM0O9tRKE27ETQUC3pMwAIdm4pcdcPZJMEETkNKnJMBvMQn+qTrvG1OcSF7rcPtGvFC/9cOrT2m5kGTAut3LJUvlhz/N35+gpWz06Ii01H74c5CDLit94sP29YFrJn9MgnMW/yC2r3p0Pr90MmzZzlCr7dMf645Z/Czjh6ov+n67f71I6fMuJ38D5J8uX0d+v/I+rDtggMohNic697Xgs9LnIJaoWuD2sJ4YgCmLP3z54KpB4FehIwWvTqzQ15dT+eE/SLCS650yK3iv/hoe+Yji+0T2sjBhAqxXAIjyjbj6PiHAmFnhE9du/f4N8+H7vPwP6YJ1VP3hL/HTVgeQ+CO1cfh3m+85i+hZrdDYgvL14vtWLzjRGn/1RV8vJn/1PYPPHtzoK099bQl+3l++li9gEPdfd+pLCL8kwfbizFz34S+hFudwTQSC6lNfJymBtTSD4ZYEAfP4fWil4yskgcvvX8dx/Yula2XulNuXAF1sYgOA8fvYPfF9dK99A5D4w2nO4xcrTN5zI1f9PIv4391+7MOI9ccfHK6kn9+4/VkhJYaFt6CPbz8i16J888O9EP8vRS8PUAl4waf+t+Xw9ieHiJUo3/Acv89aoEnRyxGrSX255/dIhk0HRYdKwuxWS9F3F3+/i39hvVTsqkl9RVL6/4DTiHrCrKsj7RUH0OLHF59yWE3qy3dPfkiWd/fiU1xH3nfCkh90x58yD17KGR6pg+gJsypsYU5jhAx3PX4RhvHfT3FXw0VXh/IFvDf6xT0WAF7R8JAT9+hz9f4p/tAdTQbqvOXZGLj7nS9xeIpx1oLbbMIlJmdV+fot/q9N/Vv8+gEvNgFvpnXgJQ6yBZwK8/5C8nx0TYa9yEeTh/9Z6n1TfJr3h8W0FxLhI/5oeEjc+ovLiJv5WfTwAOVvQGSyIJ6sKt8t/jcFbf81lvUs8RuWwXSXXzyvf+BhxiSk9HVNhvRP2VK+nBf7jz8ldyS6/FNosugr7L2r87aVT8k1GfmUtS+A/I6582O0Q3c7/pQwYFTkowWcQj5imzJPc+GDTwmmVT4tIiYMYc74fpL4py9ZwMfk37eLiZiwBIyZ9esyT8OKpxHJkGOQazIiJuyAokg39om3+C9Rv+zRxfV37/u7XBTL5WNAm/Nt8RrD5mlo1j2NNMdF11+CXJRaFPloJf5/A172I45id5j56cQ5B7ONUlLs4vBlfk+Zp5mV/f9pKNgAbPCRenfakh8hyineHwpaKYlmi4GA7clgvjjHWzhLklPcK8/PSuwdpBTE/GdKwB/L4HwgbFwvRnr5lC31u9AWsZSzOP+DQKmOyP8Om3x0aGa8LaxVXr9nLms05svk5wt9i19uxpJ8ythN3yC716OcNWq1LR5nP55R/pVI24youB4GExrq94Z11+e0tfmwJ4B7isML4TtRPhAXZukXcnEwlfoSeDH/538NzgyAMXnWPxSuu6oBytGB0bMp6w8Sv/R90vzvH9Gh1iMu2lAG4kohBE3NxpYk1ipc+REOh6+Oz4KTpSVtWDBrlOu3wUhkavOLad3HNvN/jXrH55QyxO4R/1XCN1f09bxecxw3KS/aRp2MKBDbs+QjE40giFeTfYwkfhl1qc+EFwTxTp1fTYAZIEmT5+bn/N78zqT//hucVAAvsnnYwJbp+ueh5kni1zUsbbnyPmTxC5ylAZ9LbmM7Ocn5oJx1F4tLd8n8+DwZbsb5cN7kS1u677TJYD38WTKHYnsFg62WxyGzsZeNv/5lEgtlLE6W+SFTv79k8ANmQz6zfm+vkR+3Y4PyE5SAraW9HotXbOwqhxhkL3CofAGn/DqEX/8w2kp99WvRY0tjMWT85fJVT1688D/sOgdZrPDZ3E3fEcXGbk99fDl75b7DWVa9yxPBYbOCZGrMwcIy2DKsNlCGvKPiF3mVABFWeKmdREuN4FK+9ZSVAPOcL7LyqSDdkmOuiMJXGjywpc1PjrgxzwPozucqtT2UnXJHAHCewAzu+zy9S3uMimbK58B5UdKbifDO1kXvEXclcJi6+yvlG5LEL1bn4QjAGih71pe7VQpHpiDfjP61RQLOl4BkfiwhT10PUv8BD8BBL9/KtoEwbicF4GIpfL15fZPCTu9kRMkMSMmUHhVwNvqmLV5jOq2LG9IZAHsEBYMk/8XxTMyXYCvzozevbxVd4sMJIbzSJ1z4tJ4lRvnPIT2sIKSIr56D4rTFP37PgxlE3ugRsnn3BZDb7YHJ56lCo6PxwiP6dP7iP5QzGBzWfDBmme/F/O+fp65G3Iq+xQUg3T6DeMUBurgrhlge+BN4lXLgFL8o9n5JaZLh8LP92VicZ3ul6KtVfRda9f64HhVdSAJPhvkfnZwJUd0nRfGNKXknR2UfzN8BH/eZ6+GstkmL4ospDXHd9Ogek1yFsQiSSrZc9iJVLQoD+pQiSfwAXe8ujGAXIoVfYsgz/D6lsd9kL/LF9WSc/x28GX+6/ssZHlTRY9cKvoTPTvoxpQBeoU1l/BcsW5p8wpiSMx2/co/7JfjRJDz0KSWULJB5DIeBSPzrybeElDyYjV8P7o3LUotL6UsD93Cv5EkUeePmHbXopQUmAsxS9K0AXkzgYdZ4cFuZgGIlM+F5LQe+Fb8wgIFiPVOB6R0PtzoflyRp5ORT1uFVD1+In4Lsl4xQDbq3s8Y3EcQIyLXwH99Xiw5oEfnXGsT59dI/2Wj8uMiR0RrE+XRRJEOb8cM4QJPgrXY8c8vxNwtxfm3HP0G7wCgjENoExRQYWoaTJ1EaxeCgbaC5w/+DDz744IMPPvjggw8++OCDDz744IMPDABvPbQN9tAwrjG1TQDyDdceZU53u8CrzFxoAPocjlYhM2ixXfK31H2gD2GmhsnfLgFoTgJqk/yCX9AMlNeXuF3yN9t+HpKgxfbzIeUI0B5CytE3x//mCbCkHAM0hi7liK02XwvaM8KUdoD2MCrTSltBTDkIoG0V1J4RDq0T4NQ4AeaUo4Pm0KXGjDCeFQ3UTB6Ed1FiyrG0kPcNBA+4lmyw1L2uqgoKLRR9d263b4oAUvcKpKig2ELRN+V3LjnlcK3UvcJZUUG1k18QumIiwDVT90o3LKogrJ78AjkHm3FBUvcSBCqpIKqf/IKFno/AqYmir+BaUEFdE+TPz8ElZfBtFH13Uqir3wgL+Z9wkyOwcgJ0PpURGID+qA/6P9HpZtdg1QgHAAAAAElFTkSuQmCC";
        byte[] decodedString = Base64.decode(imgDataBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }


    /**
     * Has no effect once initialize has run, so the context stored during initialization is kept.
     */
    public static void setAppContext(Context context) {
        if (!initialized) {
            SdkContext.appContext = context;
        }
    }

    /**
     * Fails through getContext when no context has been stored.
     */
    public static Object getSystemService2(@NonNull String name) {
        return getContext().getSystemService(name);
    }

    /**
     * Throws a RuntimeException rather than returning null, so every accessor built on it fails
     * immediately before setup.
     */
    @NonNull
    public static Context getContext() {
        if (appContext == null) {
            throw new RuntimeException("Please Call PESDK.init() in Application onCreate");
        }
        return appContext;
    }


    /**
     * Goes through getContext, so it throws before a context is stored.
     */
    public static SharedPreferences getPreferences(String name, int mode) {
        return getContext().getSharedPreferences(name, mode);
    }

    /**
     * Returns the package name of the stored context, and also throws before setup.
     */
    public static String getPackageName2() {
        return getContext().getPackageName();
    }

    /**
     * Starts the initialisation of the SDK with the context set by {@link #setAppContext(Context)}.
     */
    public static void initDefault() {
        // Passes whatever setAppContext stored, so that call is expected to come first.
        initialize(appContext);
    }

    /**
     * Starts the initialisation of the SDK. It will use the passed context.<br>
     * An activity context is replaced by its application context.
     *
     * @param context the context (normally the context of {@link android.app.Application}.onCreate() or {@code context.getApplicationContext()} should be used)
     */
    public static void initialize(Context context) {
        // The flag is set before the reflective block. If that block throws, a later call skips it
        // and goes straight to the configuration checks.
        if (!initialized) {
            initialized = true;

            appContext = context;

            // Swapping in the application context keeps the static field from holding an Activity
            // alive after it is destroyed.
            if (appContext instanceof Activity) {
                appContext = context.getApplicationContext();
                Log.w("IMGLY", "" +
                        "Warning: Init a services with activity context may produce Memory leaks.\n" +
                        "Do init of services with the application context instead.\n" +
                        "This is only a Warning, because this mistake it is handled by PESDK.init() but you should pay attention.");
            }


            // Class.forName also runs the loaded class's static initializer on the calling thread;
            // any failure is deliberately swallowed.
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }

            Class<?> aClass = null;
            // A null receiver means init is invoked as a static, no-argument method and
            // VERSION_NAME is read as a static field. A missing class, method or field, or an
            // exception thrown by init, is wrapped in a RuntimeException.
            try {
                aClass = Class.forName("ly.img.android.PESDKInit");
                Method method = aClass.getDeclaredMethod("init");
                method.setAccessible(true);
                method.invoke(null);

                Field versionNameField = aClass.getDeclaredField("VERSION_NAME");
                versionNameField.setAccessible(true);
                versionName = (String) versionNameField.get(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Runs on every call, not just the first. It receives the context argument as passed, not
        // the application context that may have replaced it above.
        SdkConfig config = SdkConfig.getInstance();

        config.init(context);

        // Each check compares a component's availability with whether SdkConfig reports the
        // matching product enabled; a mismatch in either direction throws d_2 built from the
        // context.
        if (Operator.isAvailable() != SdkConfig.getInstance().hasProduct(ProductType.VESDK)) {
            throw new d_2(context);
        }

        if (AppContextProvider.isAvailable() != SdkConfig.getInstance().hasProduct(ProductType.PESDK)) {
            throw new d_2(context);
        }
        if (AppContextProvider.isAvailable() != isProductEnabled(ProductType.PESDK)) {
            throw new d_2(context);
        }
        if (Operator.isAvailable() != isProductEnabled(ProductType.VESDK)) {
            throw new d_2(context);
        }
    }

    // Products

    /**
     * @param productType the product that you want to test
     * @see ProductType
     */
    public static boolean isProductEnabled(ProductType productType) {
        // Delegates to the SdkConfig singleton, so the answer reflects enableProduct calls and
        // config.init.
        return SdkConfig.getInstance().hasProduct(productType);
    }

    /**
     * @param productType the product that contains the feature
     * @param featureFlag the feature that you want to test
     * @see ProductType
     * @see FeatureFlag
     */
    public static boolean hasFeature(ProductType productType, FeatureFlag featureFlag) {
        // Delegates the product-and-feature lookup to the SdkConfig singleton.
        return SdkConfig.getInstance().hasFeature(productType, featureFlag);
    }

    /**
     * Enable a product
     *
     * @param productType the product that you want to enable
     * @see ProductType
     */
    public static void enableProduct(ProductType productType) {
        // Changes the singleton's product set, which affects later isProductEnabled and hasFeature
        // results and the checks in initialize.
        SdkConfig.getInstance().enableProduct(productType);
    }


    /**
     * Set a base Url
     *
     * @param url the base URL
     */
    public static void setBaseUrl(String url) {
        // Writes the static field without validation; it matters only to code that reads it
        // afterwards.
        SdkConfig.baseUrl = url;
    }

    /**
     * Set a data path.
     */
    public static void setDataPath(final String dataPath) {
        // Stored as given with no check; readers of SdkConfig.dataPath see it from now on.
        SdkConfig.dataPath = dataPath;
    }

    /**
     * Set a theme to be applied when showing UI.
     *
     * @param themeResId the theme to be applied when showing UI.
     */
    public static void setThemeResource(@StyleRes int themeResId) {
        // Stored without checking that the id names a real style.
        SdkConfig.themeResource = themeResId;
    }

    /**
     * Set a theme style to be applied when showing UI.
     *
     * @param themeResId the theme resId to be applied when showing UI.
     */
    public static void setThemeStyle(@StyleRes int themeResId) {
        // Written to a separate static field from the theme resource above.
        SdkConfig.themeStyle = themeResId;
    }

    public static void setUserAgent(final String agent) {
        // Stored as given in a static field on SdkConfig.
        SdkConfig.userAgent = agent;
    }

    public static void setSdkIdentifier(final String identifier) {
        // Stored as given in a static field on SdkConfig.
        SdkConfig.sdkIdentifier = identifier;
    }


    /**
     * Splits on literal dots, removes every '&' and '?' from each part, and rejoins the parts with
     * dots. For example, "1.2&.3?" becomes "1.2.3". String.split drops trailing empty parts, so
     * "1.2." yields "1.2", and an empty or null version yields "".
     */
    public static String getVersionString() {
        if (versionName == null) {
            versionName = "";
        }

        String[] versionNameSplit = versionName.split("[.]");
        String version = "";
        int i = 0;

        for (String v4 : versionNameSplit) {
            v4 = v4.replace("&", "").replace("?", "");
            // The post-increment test puts no dot before the first part and a dot before each
            // later one.
            version += (i++ == 0 ? "" : ".") + v4;
        }

        return version;
    }

    /**
     * Unlike getContext, this does not throw before setup. It logs an error and falls back to the
     * system resources, which contain only framework resources, not the app's own.
     */
    @NonNull
    public static Resources getResources() {
        if (appContext == null) {
            Log.e("ImgLySdk", "Please Call IMGLY.init() in Application onCreate");
            return Resources.getSystem();
        }

        return appContext.getResources();
    }
}
