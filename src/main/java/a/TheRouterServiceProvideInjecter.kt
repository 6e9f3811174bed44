@file:JvmName("TheRouterServiceProvideInjecter")

package a

import android.content.Context
import com.therouter.flow.Digraph

/*
 * The hooks of TheRouter that its Gradle plugin fills at build time; no plugin runs in this build, so this file
 * takes the library's empty class's place. autowiredInject hands the object to the first commit's APT output,
 * `<Class>__TheRouter__Autowired`, of its class and of each superclass; the route table is the asset
 * therouter/routeMap.json, which TheRouter reads itself.
 */

fun trojan() {}

fun autowiredInject(obj: Any?) {
    var c: Class<*>? = obj?.javaClass
    while (c != null && c != Any::class.java) {
        try {
            Class.forName(c.name + "__TheRouter__Autowired", true, c.classLoader)
                .getMethod("autowiredInject", Any::class.java).invoke(null, obj)
        } catch (e: ClassNotFoundException) {
        }
        c = c.superclass
    }
}

fun addFlowTask(context: Context?, digraph: Digraph) {}

fun initDefaultRouteMap() {}
