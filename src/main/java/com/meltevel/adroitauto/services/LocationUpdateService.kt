/*
 * Runs a foreground Android service that records the device's location against a case id.
 * onStartCommand stores an optional "case_id" extra in Pref. A "start" action from a logged-in
 * user posts the notification and requests fused location updates; any other intent stops the
 * service. Each fix goes from locationCallback through onLocationUpdated to saveDriverLocation,
 * which inserts a CaseWithLatLng row on the io scheduler. Pref.getIn().locationUpdateCaseId is the
 * shared state: onStartCommand and updateCaseId write it, and stopMyService clears it. The
 * companion intervals must be set in onCreate before initData builds the request from them.
 */
package com.meltevel.adroitauto.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.meltevel.adroitauto.R
import com.meltevel.adroitauto.activities.Splash
import com.meltevel.adroitauto.db.LocalDB
import com.meltevel.adroitauto.db.Pref
import com.meltevel.adroitauto.db.models.CaseWithLatLng
import com.meltevel.adroitauto.utils.Utility
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

class LocationUpdateService : Service() {

    var isLocationSet = false
    var locationDistance = 0.0
    var previousLocation: Location? = null
    private  var locationRequest: LocationRequest? = null
    private val TAG = "LocationUpdateService"
    var CHANNEL_ID = "adroitauto"
    var CHANNEL_NAME = "MeltevelAuto App"
    var previousLat = 0.0
    var previousLng = 0.0
    /**
     * Fixes arrive on the main looper passed to requestLocationUpdates. Each fix is kept in
     * previousLocation and then handed on for saving.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // Get new location objects
            val location = locationResult.lastLocation!!

            Log.i(
                TAG,
                "Latitude=" + location.latitude + ",Longitude=" + location.longitude
            )
            previousLocation?.let {
                val bearing = it.bearingTo(location)
                val diff = Math.abs(bearing - it.bearing)
            }

            // The fix is stored before saving, so the next callback compares its bearing against
            // this fix even if the save throws.
            previousLocation = location
            onLocationUpdated(location)

        }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before initData so the LocationRequest uses these values. The fixed 15000 ms
        // replaces the 12000 ms companion defaults for both interval and max delay.
        MIN_DIST_FOR_LOCATION_UPDATE = Pref.getIn().distance_frequency.toInt()
        Pref.getIn().time_frequency
        UPDATE_INTERVAL_IN_MILLISECONDS = 15000
        Pref.getIn().time_frequency
        MAX_UPDATE_DELAY_IN_MILLISECONDS = 15000
        initData()
    }

    /**
     * Values in the companion are shared by every instance in the process and are not reset when
     * the service is recreated.
     */
    companion object{
        private var UPDATE_INTERVAL_IN_MILLISECONDS: Long = 12000
        private var MAX_UPDATE_DELAY_IN_MILLISECONDS: Long = 12000
        private var MIN_DIST_FOR_LOCATION_UPDATE = 5

        /**
         * Changes the id that later fixes are saved under without restarting updates. The
         * notification title keeps the old id until prepareForegroundNotification runs again.
         */
        @JvmStatic
        fun updateCaseId(caseid:String)
        {
            Pref.getIn().locationUpdateCaseId = caseid
        }
    }

    /*************** onLocationUpdated ********************/
    private fun onLocationUpdated(location: Location) {
        // Only a synchronous failure lands here, and then previousLat and previousLng keep their
        // old values. Database errors surface later in the observer's onError.
        try {
            saveDriverLocation(location)

            previousLat = location.latitude
            previousLng = location.longitude
        } catch (ex: Exception) {
            Log.i(TAG, "onLocationUpdated: Error=" + ex.localizedMessage)
        }
    }

    /*************** saveDriverLocation ********************/
    private fun saveDriverLocation(currentBestLocation: Location) {
        try {
            // An empty id means the fix is dropped. After stopMyService clears the id, no fixes
            // are stored.
            if (!Pref.getIn().locationUpdateCaseId.equals(""))
            {
                // The action reads the case id when it runs on the io thread, not when the fix
                // arrived.
                Completable.fromAction {
                    val caseWithLatLng = CaseWithLatLng()
                    caseWithLatLng.case_id = Pref.getIn().locationUpdateCaseId
                    caseWithLatLng.lat = currentBestLocation.latitude
                    caseWithLatLng.lng = currentBestLocation.longitude
                    caseWithLatLng.timestamp = Utility.getCurrentDate()
                    LocalDB.getInstance(this).db.meltevelDao().insertCaseLocation(caseWithLatLng)
                }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object :
                    CompletableObserver {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A failed insert is only logged; location updates continue.
                    override fun onError(e: Throwable) {
                        Log.i(TAG, "insertCaseLocation error=" + e.message)
                    }
                })
            }

        } catch (ex: Exception) {
            Log.i(TAG, "LocationUpdateService: Error=" + ex.localizedMessage)
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The extra is applied before the login and action checks. For example, an intent with
        // case_id "C1" and action "stop" first stores "C1", and stopMyService then clears it to
        // "".
        if(intent!=null&&intent.hasExtra("case_id"))
        {
            var caseId =  intent.getStringExtra("case_id").toString()
            if(!caseId.equals("")) Pref.getIn().locationUpdateCaseId = caseId
        }
        // A null intent, such as a START_STICKY restart, falls to the else branch and stops the
        // service.
        if (Pref.getIn().userLoginStatus) {
            if (intent != null && intent.action != null && intent.action.equals("start")) {
                // The notification is posted first so the service is in the foreground before
                // updates begin.
                prepareForegroundNotification()
                startLocationUpdates()
            } else if (intent != null && intent.action != null && intent.action.equals("stop")) {
                stopMyService()
            } else {
                stopMyService()
            }
        } else {
            stopMyService()
        }
        //START_STICKY: if killed by the OS, the service is recreated and onStartCommand is called again
        return START_STICKY
    }

    /**
     * 2121 is the id passed to startForeground. Clearing the case id makes any in-flight callback
     * skip saving.
     */
    fun stopMyService() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(2121)
        }
        Utility.serviceParams(this, 1)
        Pref.getIn().locationUpdateCaseId = ""
        stopSelf()
    }

    /********* startLocationUpdates ***********/
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // If neither fine nor coarse permission is granted, nothing is requested and the service
        // stays in the foreground without updates.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
        } else if (locationRequest != null && mFusedLocationClient != null) {
            mFusedLocationClient!!.requestLocationUpdates(
                locationRequest!!,
                locationCallback, Looper.getMainLooper()
            )
        } else {
            //recreate mFusedLocationClient
            initData()
            // initData assigns both locationRequest and mFusedLocationClient, so this second call
            // takes the request branch rather than recursing again.
            startLocationUpdates()
        }
    }

    private fun prepareForegroundNotification() {
        // Channels exist only on Android O and later, where a notification needs one. Creating an
        // existing channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            val manager = getSystemService(
                NotificationManager::class.java
            )
            manager.createNotificationChannel(serviceChannel)
        }
        // Tapping the notification opens Splash.
        val pendingIntent = PendingIntent.getActivity(
            this,
            2121, Intent(this, Splash::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        try {
            // With an empty case id, the title starts with a space followed by the tracking
            // string.
            val notification: Notification =
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(Pref.getIn().locationUpdateCaseId+" "+getString(R.string.tracking))
                    .setContentText(getString(R.string.case_tracking))
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setSound(null)
                    .build()
            // The same id 2121 is used for the PendingIntent request code and cancelled in
            // stopMyService.
            startForeground(2121, notification)

        } catch (ex: Exception) {
            Log.i(TAG, "onCreate: " + ex.localizedMessage)
        }
    }

    /**
     * Called from onCreate and from the startLocationUpdates fallback, and each call posts the
     * notification again. The later setPriority replaces the balanced priority given to the
     * Builder. With 15000 ms and a distance of 5, a fix is delivered at most every 15 s and only
     * after the device has moved at least 5 m.
     */
    private fun initData() {
        prepareForegroundNotification()
        locationRequest =
            LocationRequest.Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, UPDATE_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setMinUpdateIntervalMillis(UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMaxUpdateDelayMillis(MAX_UPDATE_DELAY_IN_MILLISECONDS)
                .setMinUpdateDistanceMeters(
                    MIN_DIST_FOR_LOCATION_UPDATE.toFloat()
                )
                .build()
        mFusedLocationClient =
            LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Removing the callback stops fixes from reaching a destroyed service.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
