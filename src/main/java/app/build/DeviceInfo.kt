/*
 * Wraps a Context and forwards it to helper calls that return strings; getOaid returns an empty
 * string unless a check on the context passes, and getUserAgent reads the http.agent system
 * property.
 */
package app.build

import android.app.Application
import android.content.Context

class DeviceInfo(val context: Context) {

    fun init(){
        // The safe cast passes null when the context is not an Application.
        m9.d_2.i(context as? Application)
    }

    fun getImei(): String {
        return m9.d_2.e(context)
    }

    fun getAndroidId() :String{
        return m9.d_2.b(context)
    }

    fun getOaid():String{
        return if (m9.c_2.w(context)){
            m9.d_2.f(context)
        }else{
            ""
        }
    }

    fun getUserAgent():String{
        return System.getProperty("http.agent")
    }

}
