// Stand-in for Firebase's ktx entry object: the receiver of the Firebase.analytics extension.
package com.google.firebase.ktx

object Firebase
