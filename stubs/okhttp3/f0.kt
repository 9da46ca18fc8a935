// Short name the device-risk code uses for OkHttp's ResponseBody.
package okhttp3

typealias f0 = ResponseBody
