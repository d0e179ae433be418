/*
 * Shows the signed-in user's leave balances for the current year as a sorted list, kept live from
 * Firebase Realtime Database. The constructor inflates the layout, binds the list and empty-text
 * views, and immediately subscribes a value listener on clientOrganizations/<primary org
 * id>/leaveRecords/balance/<year>/<user uid>. Every snapshot clears the shared mLeaveBalanceList,
 * turns each map-valued child into one row, and re-renders through setAdapter. Detaching from the
 * window removes the listener, and reattaching adds the same listener back, so updates stop while
 * the view is off screen.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.myLeaveBalance

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.LayoutIds
import com.renrirel.knownuggetssdk.StringResources
import com.renrirel.knownuggetssdk.ViewIds
import com.renrirel.knownuggetssdk.utils.UserUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class MyLeaveBalanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var mLeaveBalanceRecyclerView: RecyclerView
    private lateinit var mEmptyTextView: TextView
    /**
     * Holds one map per leave type for the latest snapshot only; it is cleared at the start of
     * each callback and refilled by setBalanceMap.
     */
    private var mLeaveBalanceList: ArrayList<HashMap<*, *>> = ArrayList()
    private var mQuery: Query? = null
    private var mListener: ValueEventListener? = null
    /**
     * Set only after a real removal, so the first attach (the listener is already added from the
     * constructor) does not register it a second time.
     */
    private var mListenerRemoved = false

    init {
        init(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing to re-register if getLeaveBalance has never run.
        val listener = mListener ?: return
        if (mListenerRemoved) {
            mQuery?.addValueEventListener(listener)
            mListenerRemoved = false
        }
    }

    override fun onDetachedFromWindow() {
        mListener?.let {
            mQuery?.removeEventListener(it)
            mListenerRemoved = true
        }
        super.onDetachedFromWindow()
    }

    fun getLeaveBalance() {
        val primaryOrgId = UserUtils.getPrimaryOrgId(context)
        // The year is read once per subscription, so the path stays on the same year until
        // getLeaveBalance is called again.
        val year: Int = Calendar.getInstance().get(Calendar.YEAR)

        val databaseReference =
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("clientOrganizations").child(primaryOrgId).child("leaveRecords").child("balance")
                .child(year.toString())


        val query = databaseReference.child(Helper.getUser(context).uid)
        mQuery = query
        // The returned listener is kept so the window attach and detach hooks can remove and
        // re-add exactly this instance.
        mListener = query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Log.e("LeaveBalance", p0.message)
                Toast.makeText(context, StringResources.error_retrieving_data, Toast.LENGTH_SHORT).show()
                mLeaveBalanceList.clear()
                setAdapter()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.d("LeaveBalance", "callback")
                // Clearing and rendering before the null check means a deleted or missing node
                // leaves an empty list with the empty text shown.
                mLeaveBalanceList.clear()
                setAdapter()
                if (dataSnapshot.value != null) {
                    // The node is expected to hold leave-type keys mapping to child maps.
                    val leaveBalanceMap = dataSnapshot.value as HashMap<*, *>
                    setBalanceMap(leaveBalanceMap)
                    Log.d("LeaveBalance", leaveBalanceMap.toString())
                }

            }
        })
    }

    fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        val v = inflater?.inflate(LayoutIds.view_my_leave_balance, this, true)
        initViews(v)
        // The subscription starts in the constructor, before the view is attached.
        getLeaveBalance()
    }

    fun initViews(v: View?) {
        mLeaveBalanceRecyclerView = v!!.findViewById(ViewIds.my_leave_balance_recyclerview)
        mEmptyTextView = v.findViewById(ViewIds.tvEmptyList)
        // The first render has no entries, so the empty text shows until data arrives.
        setAdapter()
    }

    fun setAdapter() {
        // sort leaveBalanceList
        mLeaveBalanceList.sortBy { it["name"] as String }
        // A new adapter and layout manager are created on every render rather than updating the
        // existing ones.
        val adapter = MyLeaveBalanceAdapter()
        mLeaveBalanceRecyclerView.layoutManager = LinearLayoutManager(context)
        mLeaveBalanceRecyclerView.adapter = adapter
        adapter.setLeaveBalanceList(mLeaveBalanceList)

        // The empty text is hidden once at least one entry exists and shown otherwise.
        if (mLeaveBalanceList.size > 0) {
            mEmptyTextView.visibility = View.GONE
        } else {
            mEmptyTextView.visibility = View.VISIBLE
        }
    }

    fun setBalanceMap(leaveBalanceMap: HashMap<*, *>) {
        for ((key, value) in leaveBalanceMap.entries) {
            Log.d("LeaveMap", "" + key + value)
            // Scalar children are skipped; only nested maps become rows.
            if (leaveBalanceMap[key] is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                val hashMap = leaveBalanceMap[key] as HashMap<Any?, Any?>
                // an entry without a name is named after its key
                if (!hashMap.containsKey("name")) {
                    // For example a child "sick" holding {days=3} becomes {days=3, name=sick}, so
                    // the sort by name in setAdapter has a value for every row.
                    hashMap["name"] = key
                }
                mLeaveBalanceList.add(hashMap)
                // The list is re-rendered after each added row, so the last call shows every row.
                setAdapter()
            }
        }
    }
}
