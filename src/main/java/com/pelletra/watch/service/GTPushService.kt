/*
 * Subclasses PushService from com.igexin.sdk and adds no members of its own.
 */
package com.pelletra.watch.service

import com.igexin.sdk.PushService

class GTPushService : PushService(){

}
