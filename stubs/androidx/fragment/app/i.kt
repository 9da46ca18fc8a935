// Short name the device-risk code uses for androidx.fragment's FragmentActivity.
package androidx.fragment.app

typealias i = FragmentActivity
