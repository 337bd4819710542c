/*
 * Shows supported products as two linked lists: a list of series names and a product list in which
 * title rows start each series. Tapping a category posts its name through clickLiveData, and the
 * observer jumps the product list to that series' first title row. Scrolling the product list
 * works the other way: the first attached product row decides which category is highlighted and
 * scrolled into view. Both lists read their rows from SupportDevicesParse, so positions index
 * those shared lists.
 */
package com.quavorio.jbl.portable.ui.activities.addProduct

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavorio.access.BtUtil
import com.quavorio.jbl.portable.R
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.CategoryItemString
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.ProItemType
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse
import com.quavorio.jbl.portable.ui.customviews.AppImageView
import com.quavorio.jbl.portable.utils.ScreenUtil
import com.quavorio.jbl.portable.utils.UiUtils
import com.quavorio.log.Logger

class AddProductActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var backImageView: AppImageView
    lateinit var searchImageView: ImageView
    lateinit var classifyListView: RecyclerView
    lateinit var productListView: RecyclerView

    /**
     * Carries category names tapped in CategoryAdapter; initView turns each value into a jump of
     * the product list.
     */
    val clickLiveData = MutableLiveData<String>()
    val clickProductLiveData = MutableLiveData<String>()

    var categoryAdapter: CategoryAdapter? = null
    var productItemAdapter: ProductItemAdapter? = null


    companion object {
        private const val TAG = "AddProductActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.changeLanguage(this, UiUtils.getCurrentLanguage(this))
        setContentView(R.layout.fragment_add_support)
        ScreenUtil.setStatusBarColor(
            this, window, ContextCompat.getColor(this, R.color.white), true
        )
        initView()
    }

    private fun initView() {
        backImageView = findViewById(R.id.backImageView)
        backImageView.setOnClickListener(this)

        searchImageView = findViewById(R.id.searchImageView)
        searchImageView.setOnClickListener(this)
        classifyListView = findViewById(R.id.classifyListView)
        productListView = findViewById(R.id.productListView)
        categoryAdapter = CategoryAdapter(this, clickLiveData)
        classifyListView.layoutManager = LinearLayoutManager(this)
        classifyListView.adapter = categoryAdapter

        productItemAdapter = ProductItemAdapter(this, clickProductLiveData)
        productListView.layoutManager = LinearLayoutManager(this)
        productListView.adapter = productItemAdapter
        // bottom padding
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // Padding is the full display height from system metrics divided by 1.35, e.g. 2400 px
        // gives 1777 px.
        val characterNameBottom = (screenHeight / 1.35).toInt()
        productListView.setPadding(
            productListView.paddingLeft,
            productListView.paddingTop,
            productListView.paddingRight,
            characterNameBottom
        )

        clickLiveData.observe(this){
            Logger.d(TAG, "click current item $it")
            selectedSeries(it)
        }

        productListView.post {
            productListView.measuredHeight
        }
        // Keeps the category highlight in step with the product list, on each scroll step and once
        // more when scrolling settles.
        productListView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.d(TAG, "onScrolled current newState: $newState")
                if(newState == RecyclerView.SCROLL_STATE_IDLE ){
                    setCategoryPosition(recyclerView)
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                setCategoryPosition(recyclerView)
            }
        })

    }

    /**
     * Pins the first TITLE row whose series matches to the top of the product list and stops
     * there; if no row matches, nothing moves.
     */
    private fun selectedSeries(seriesName:String){
        for (i in 0 until SupportDevicesParse.getAllSupportProducts().size) {
            val productItem = SupportDevicesParse.getAllSupportProducts()[i]
            if(productItem.type == ProItemType.TITLE.ordinal && productItem.seriesName == seriesName){
                smoothMoveToPosition(productListView, i)
                productItemAdapter?.notifyDataSetChanged()
                break
            }
        }
    }

    private fun setCategoryPosition(recyclerView: RecyclerView){
        // child 个数为 0 时 getChildAt(0) 为空
        if (recyclerView.childCount > 0) {
            try {
                // Child 0 is the topmost laid-out row, which may be only partly visible; its
                // adapter position indexes the shared product list.
                var layoutParam = recyclerView.getChildAt(0).layoutParams as RecyclerView.LayoutParams
                val viewLayoutPosition = layoutParam.viewAdapterPosition
                val allSeriesCategories = SupportDevicesParse.getAllSeriesCategories()
                // A position of NO_POSITION (-1) or past the end throws here, and the catch below
                // swallows it, leaving the selection unchanged.
                val proItem = SupportDevicesParse.getAllSupportProducts()[viewLayoutPosition]
                Logger.d(TAG, "onScrolled current currentProductItem[${viewLayoutPosition}]: $proItem")
                // The loop does not stop on a match, so if two categories shared a name the later
                // one would stay selected, since setSelected clears the others.
                for (i in 0 until allSeriesCategories.size) {
                    val categoryItemString: CategoryItemString = allSeriesCategories[i]
                    if (categoryItemString.categoryName == proItem.seriesName) {
                        categoryAdapter?.setSelected(i)
                        smoothMoveToPosition(classifyListView, i)
                        // When the match is the last category, the product list is also snapped to
                        // that series' title row.
                        if (i == allSeriesCategories.size - 1) {
                            selectedSeries(categoryItemString.categoryName)
                        }
                    }
                }}catch (e:Exception){

                }

        }
    }

    /**
     * This jumps without animation: scrollToPositionWithOffset with offset 0 puts the row at the
     * top edge. The cast needs a LinearLayoutManager, which initView sets on both lists.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        mRecyclerView.scrollToPosition(position)
        val mLayoutManager = mRecyclerView.layoutManager
        (mLayoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.backImageView -> {
                Logger.d(TAG, "Clicked back button")
                finish()
            }
        }
    }

    private fun showEnableBtPopWin(){
        BtUtil.openBT(this)

    }
}
