/*
 * Builds one product cell for a product list: a FrameLayout that hosts the inflated
 * ProductCellBinding layout and shows a product's image, name, vendor, price, corner tags,
 * quick-add controls and bookmark. Construction runs in two stages in source order. The first init
 * block fills the lateinit services from the component returned by d0(). The second inflates and
 * styles the layout once from the theme and app config in vennConfig, so it depends on the first
 * having run. bind() is then called for each product; it resets and fills the product-dependent
 * views, picks the price text and colours, and picks one of three corner-tag modes from app
 * config.
 */
package com.dorravex.ui.product.card.legacy

import G4.h_2
import Ve.f_2
import analytics.AnalyticsRepository
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import basket.BasketRepository
import cards.ProductCardView
import colors.ColorParser
import com.dorravex.R
import com.dorravex.databinding.ProductCellBinding
import com.dorravex.model.api.product.Product
import com.dorravex.model.config.ProductCellTagConfig
import com.dorravex.model.shared.ImagePreferenceContext
import com.dorravex.model.shared.product.ProductState
import com.dorravex.model.theme.product.ProductCellConfig
import common.AddToBasketViewUtil
import common.DisplayUtils
import common.PriceColorUtils
import common.Router
import common.Typefaces
import config.CurrencySelectedService
import config.LocalFormat
import config.VennConfig
import currency.CurrencyHandler
import di.SingletonComponentImpl
import di.ViewComponentImpl
import extensions.applyHeightMultiplier
import extensions.setVisible
import imageloading.loadProductImage
import images.ImageScreen
import java.math.BigDecimal
import pricing.calculateDiscountPercentage
import pricing.isStyleEnquirePrice
import productcell.ProductCellClickListener
import productcell.ProductCellTagView
import productcell.ProductCellViewInjector
import productimages.selectProductImages
import products.ProductsService
import textstyle.strikeThrough
import timber.log.Timber
import usecase.QuickAddUseCase

class ProductCellView(
    context: Context
) : FrameLayout(context, null, 0, 0), f_2, ProductCardView {

    /**
     * Created lazily by d0() on its first call and reused after that.
     */
    private var componentManager: ng.f_2? = null
    /**
     * Set before the services are filled in, so the injection block runs at most once per
     * instance.
     */
    private var injected = false

    /**
     * Each lateinit service below is assigned only in the first init block; reading one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var vennConfig: VennConfig
    lateinit var router: Router
    lateinit var localFormat: LocalFormat
    lateinit var typefaces: Typefaces
    lateinit var priceColorUtils: PriceColorUtils
    lateinit var analyticsRepository: AnalyticsRepository
    lateinit var basketRepository: BasketRepository
    lateinit var addToBasketViewUtil: AddToBasketViewUtil
    lateinit var currencySelectedService: CurrencySelectedService
    lateinit var productsService: ProductsService
    lateinit var imagePreferenceContext: ImagePreferenceContext
    lateinit var currencyHandler: CurrencyHandler
    /**
     * Set by bind(). The corner-tag code reads this.product, which is the same object as bind's
     * local product.
     */
    lateinit var product: Product
    /**
     * Replaced with a fresh ProductCellConfig on every bind(), so no per-cell state carries over
     * between binds.
     */
    lateinit var productCellConfig: ProductCellConfig

    init {
        // Field injection from the view's generated component
        if (!isInEditMode && !injected) {
            injected = true
            // The result of d0() is cast straight to ViewComponentImpl; any other component type
            // throws ClassCastException here.
            val component = d0() as ProductCellViewInjector as ViewComponentImpl
            val singletonComponent = component.singletonComponent
            vennConfig = singletonComponent.vennConfigProvider.get() as VennConfig
            val activityComponent = component.activityComponent
            router = activityComponent.router()
            localFormat = SingletonComponentImpl.localFormat(singletonComponent)
            typefaces = activityComponent.typefaces()
            // Gets its own PriceColorUtils built over the same provider's VennConfig. bind() later
            // reads vennConfig back through priceColorUtils.vennConfig.
            priceColorUtils = PriceColorUtils(
                component.singletonComponent.vennConfigProvider.get() as VennConfig
            )
            analyticsRepository = singletonComponent.analyticsRepositoryProvider.get() as AnalyticsRepository
            basketRepository =
                singletonComponent.basketRepositoryProvider.get() as BasketRepository
            addToBasketViewUtil = AddToBasketViewUtil(
                activityComponent.quickAddUseCaseProvider.get() as QuickAddUseCase
            )

            currencySelectedService = singletonComponent.currencySelectedService()
            productsService = singletonComponent.productsServiceProvider.get() as ProductsService
            imagePreferenceContext = singletonComponent.imagePreferenceContextProvider.get() as ImagePreferenceContext
            currencyHandler = singletonComponent.currencyHandlerProvider.get() as CurrencyHandler
        }
    }

    /**
     * Declared between the two init blocks, so it is initialized after injection and before
     * inflation. The only other use in this class is in onDetachedFromWindow.
     */
    private val disposables = dh.a_2(0)

    // Always enabled, so the branches that check it for false never run
    private val useTemporaryDesignUpdates = true

    private val inflatedView: ConstraintLayout
    private val imageView: ImageView
    private val cornerTagV2ImageView: ImageView
    private val subtitleTextView: TextView
    /**
     * Nullable. Every use in bind() goes through a safe call.
     */
    private val discountTextView: TextView?
    val clickableLayout: ConstraintLayout
    val quickAddButton: FrameLayout
    val quickAdd: TextView
    val priceTextView: TextView
    val vendorTextView: TextView
    val originalPriceTextView: TextView

    private val bookmarkView: BookmarkView
    private val productCellTagLayout: LinearLayout

    val outOfStockCornerTag: TextView
    val newProductCornerTag: TextView
    val onSaleCornerTag: TextView

    init {
        // Inflated without a parent. It is attached just below with addView and explicit
        // MATCH_PARENT layout params.
        val binding = ProductCellBinding.inflate(LayoutInflater.from(getContext()))
        quickAdd = binding.quickAdd
        quickAddButton = binding.quickAddButton
        clickableLayout = binding.clickableLayout
        imageView = binding.imageView
        inflatedView = binding.root
        cornerTagV2ImageView = binding.cornerTagV2ImageView
        vendorTextView = binding.vendorTextView
        originalPriceTextView = binding.originalPriceTextView
        outOfStockCornerTag = binding.cornerTags.outOfStockCornerTag
        priceTextView = binding.priceTextView
        newProductCornerTag = binding.cornerTags.newProductCornerTag
        onSaleCornerTag = binding.cornerTags.onSaleCornerTag

        discountTextView = null

        subtitleTextView = binding.subtitleTextView
        productCellTagLayout = binding.productCellTagLayout
        bookmarkView = binding.bookmarkView
        addView(
            inflatedView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                val horizontalMargin =
                    if (!vennConfig.appConfig().fullWidthProductList && !useTemporaryDesignUpdates) {
                        DisplayUtils.dpToPx(8)
                    } else {
                        0
                    }
                // Full-width lists get no vertical margin; otherwise 8dp is applied to both the
                // top and the bottom.
                val verticalMargin =
                    if (vennConfig.appConfig().fullWidthProductList) 0 else DisplayUtils.dpToPx(8)
                this.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
            })


        // Each theme override below is applied only when configured; an absent value leaves the
        // layout's own styling in place.
        vennConfig.themeConfig().productCellTitleLines?.let {
            subtitleTextView.maxLines = it.toInt()
        }

        vennConfig.themeConfig().productCellTitleFontSize?.let {
            // The textSize setter works in sp. The configured size goes through toInt first.
            subtitleTextView.textSize = it.toInt().toFloat()
        }

        vennConfig.themeConfig().productCellTitleColor?.let {
            subtitleTextView.setTextColor(ColorParser.parse(Color.BLACK, it.color))
        }

        vennConfig.themeConfig().productCellTitleFontType?.let {
            typefaces.getTypeface(it)?.let { typeface ->
                subtitleTextView.setTypeface(typeface)
            }
        }
        // Unlike the nullable settings around it, this flag is always applied, so it can switch
        // all-caps off as well as on.
        subtitleTextView.isAllCaps = vennConfig.themeConfig().productCellTitleCapitalised

        vennConfig.themeConfig().productCellPriceFontSize?.let {
            priceTextView.textSize = it.toInt().toFloat()
        }

        vennConfig.themeConfig().productCellSalePriceFontSize?.let {
            // In the singleLinePrices style the original price keeps its layout size and is not
            // struck through (see below).
            if (vennConfig.appConfig().productCellStyle != "singleLinePrices")
                originalPriceTextView.textSize = it.toInt().toFloat()
        }

        // The three click targets each get a ProductCellClickListener that holds this cell. Each
        // gets a distinct index: 0 for the text quick-add, 1 for the basket icon button and 2 for
        // the whole cell.
        quickAdd.setOnClickListener(ProductCellClickListener(this, 0))

        quickAddButton.setOnClickListener(ProductCellClickListener(this, 1))

        // Bordered path: a GradientDrawable filled with colorBackgroundLight. Its stroke width and
        // corner radius come from config in dp and default to 0 when absent. Without a configured
        // border colour, the stroke uses colorSearchBackground.
        if (vennConfig.themeConfig().displayProductCellBorder && !useTemporaryDesignUpdates) {
            val drawable = GradientDrawable()
            drawable.setColor(context.getColor(R.color.colorBackgroundLight))

            val borderColor = vennConfig.themeConfig().productCellBorderColor?.color
            val color = if (borderColor != null) {
                ColorParser.parse(Color.BLACK, borderColor)
            } else {
                context.getColor(R.color.colorSearchBackground)
            }

            val borderWidth = vennConfig.themeConfig().productCellBorderWidth ?: 0
            val cornerRadius = vennConfig.themeConfig().productCellCornerRadius ?: 0
            drawable.cornerRadius = DisplayUtils.dpToPx(cornerRadius).toFloat()
            drawable.setStroke(DisplayUtils.dpToPx(borderWidth), color)
            clickableLayout.background = drawable
        } else {
            clickableLayout.setBackgroundColor(context.getColor(R.color.colorBackgroundLight))
        }

        clickableLayout.setOnClickListener(ProductCellClickListener(this, 2))

        if (vennConfig.appConfig().productCellStyle != "singleLinePrices")
            originalPriceTextView.strikeThrough()

        // The same height multiplier is applied to both the product image and the corner-tag image
        // view.
        clickableLayout.applyHeightMultiplier(R.id.imageView, vennConfig.appConfig().heightMultiplier)
        clickableLayout.applyHeightMultiplier(R.id.cornerTagV2ImageView, vennConfig.appConfig().heightMultiplier)

        vennConfig.themeConfig().productImagePaddingAndroid?.let {

            // Rounded conversion of the configured dp value. The result is used as equal padding
            // on all four sides of both image views.
            val padding = DisplayUtils.roundDpToPx(it.toFloat())
            imageView.setPadding(padding, padding, padding, padding)
            cornerTagV2ImageView.setPadding(padding, padding, padding, padding)
        }

        // The sale and new tags share cornerTagBackgroundColor. The out-of-stock tag has its own
        // colour setting.
        vennConfig.themeConfig().cornerTagBackgroundColor?.let {
            onSaleCornerTag.setBackgroundColor(
                ColorParser.parse(
                    Color.BLACK,
                    it.color
                )
            )
        }
        vennConfig.themeConfig().cornerTagBackgroundColor?.let {
            newProductCornerTag.setBackgroundColor(
                ColorParser.parse(
                    Color.BLACK,
                    it.color
                )
            )
        }
        vennConfig.themeConfig().cornerTagOutOfStockColor?.let {
            outOfStockCornerTag.setBackgroundColor(
                ColorParser.parse(Color.BLACK, it.color)
            )
        }

        vennConfig.themeConfig().productCellPriceFontType?.let {
            typefaces.getTypeface(it)?.let { typeface ->
                priceTextView.typeface = typeface
            }
        }

        // In singleLinePrices the sale-price typeface is skipped too, matching the skipped size
        // and strike-through.
        if (vennConfig.appConfig().productCellStyle != "singleLinePrices")
            vennConfig.themeConfig().productCellSalePriceFontType?.let {
                typefaces.getTypeface(it)?.let { typeface ->
                    originalPriceTextView.typeface = typeface
                }
            }


        vennConfig.themeConfig().productCellBrandFontType?.let {
            typefaces.getTypeface(it)?.let { typeface ->
                vendorTextView.typeface = typeface
            }
        }
        vennConfig.themeConfig().productCellBrandFontSize?.let {
            vendorTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.toDouble().toFloat()
            )
        }

        vennConfig.themeConfig().productCellBrandColor?.let { brandColor ->
            vendorTextView.setTextColor(
                ColorParser.parse(
                    Color.BLACK,
                    brandColor.color,
                )
            )
        }
        // GONE, not INVISIBLE, so a hidden vendor takes no space in the layout.
        vendorTextView.visibility = if (vennConfig.appConfig().displayVendor) View.VISIBLE else View.GONE
        // Font size and typeface styling is shared by all three text corner tags.
        setupCornerTag(onSaleCornerTag)
        setupCornerTag(newProductCornerTag)
        setupCornerTag(outOfStockCornerTag)
    }

    /**
     * Applies the shared corner-tag font size and typeface to one tag. The typeface is applied
     * only when typefaces resolves the configured name to a non-null value.
     */
    private fun setupCornerTag(cornerTag: TextView) {
        vennConfig.themeConfig().cornerTagFontSize?.let {
            cornerTag.textSize = it.toInt().toFloat()
        }

        vennConfig.themeConfig().cornerTagFontType?.let {
            typefaces.getTypeface(it)?.let { typeface ->
                cornerTag.typeface = typeface
            }
        }
    }

    /**
     * Fills every product-dependent view in order: quick-add, texts, price, corner tags, image,
     * bookmark.
     */
    override fun bind(
        productState: ProductState,
        searchQuery: String?
    ) {
        // Precondition: productState.product must be non-null; !! throws NullPointerException
        // otherwise. searchQuery is not read here.
        val product = productState.product!!
        val productCellConfig = ProductCellConfig()
        Timber.d("Binding product cell: ${product.id}, ${product.name}")
        this.product = product

        this.productCellConfig = productCellConfig

        // Both quick-add views are hidden first, so a cell that is bound again shows at most the
        // one chosen below.
        quickAdd.setVisible(false)
        quickAddButton.setVisible(false)
        // Quick-add needs all four conditions: the feature is enabled in app config, this cell's
        // config allows it, the product is not a preview, and its price is not enquire-only.
        if (vennConfig.appConfig().quickAdd && productCellConfig.showQuickAdd && !product.isPreview(
                vennConfig.appConfig()
            ) && !product.isStyleEnquirePrice(vennConfig)
        ) {
            val quickAddStyle = vennConfig.appConfig().quickAddStyle
            // A null style or "normal" shows the text button and "basketIconButton" shows the icon
            // button. Any other style value shows neither.
            if (quickAddStyle == null ||
                quickAddStyle == "normal"
            ) {
                quickAdd.setVisible(true)
            } else if (quickAddStyle == "basketIconButton") {
                quickAddButton.setVisible(true)
            }
        }

        subtitleTextView.text = product.name
        vendorTextView.text = product.vendor

        val outOfStock = product.isOutOfStock(vennConfig.appConfig())
        // Prefers the cheapest in-stock variation and falls back to the cheapest overall. Only
        // when both are null does the price area log an error instead.
        val productVariation = product.lowestPricedVariationInStock ?: product.lowestPricedVariation
        // True when any of three settings is set: text corner tags, productCellTags or a V2
        // out-of-stock tag. In that case an out-of-stock product still shows its price, and the
        // tag branches below mark the stock state.
        val cornerTagsEnabled =
            vennConfig.appConfig().cornerTags || vennConfig.appConfig().productCellTags != null || vennConfig.appConfig().cornerTagsV2OutOfStock != null
        // The price is made visible again because the enquire-price branch hides it. INVISIBLE
        // there keeps the price's space in the layout.
        priceTextView.visibility = View.VISIBLE
        if (product.isStyleEnquirePrice(vennConfig)) {
            priceTextView.visibility = View.INVISIBLE
            originalPriceTextView.visibility =
                View.INVISIBLE
        } else if (outOfStock && !cornerTagsEnabled) {
            originalPriceTextView.setVisible(false)
            priceTextView.setTextColor(ColorParser.parse(Color.BLACK, vennConfig.themeConfig().priceColor?.color))
            // Out of stock with no corner tags: the price text is replaced by the out-of-stock
            // string and the original price is hidden.
            priceTextView.text = context.getString(R.string.product_price_out_of_stock)
        } else if (productVariation != null) {
            val price = currencyHandler.getPrice(product, productVariation)
            val highestPrice = currencyHandler.getHighestPrice(product)
            var priceFormatted = localFormat.formatPrice(price, null)
            // Example: the variation costs 40 and the most expensive option costs 60. With
            // showFromPrice on, 40 < 60, so the formatted 40 is wrapped in the product_price_from
            // string. At 60 and 60 the plain price is shown.
            if (vennConfig.appConfig().showFromPrice && price < highestPrice) {
                priceFormatted = context.getString(R.string.product_price_from, priceFormatted)
            }
            priceTextView.text = priceFormatted
            priceColorUtils.priceColor()?.let { priceColor ->
                priceTextView.setTextColor(
                    priceColor
                )
            }
            // Visibility follows isOnSale. The struck-through text is only filled in, and only
            // stays shown, when the original price passes the check below.
            originalPriceTextView.setVisible(productVariation.isOnSale)

            val originalPrice = currencyHandler.getOriginalPrice(product, productVariation)
            // The sale styling applies only when the original price is above zero and differs from
            // the current one. Example: a price of 30 with an original of 50 enters this branch.
            // An original of 0, or of 30, hides the original price instead.
            if (originalPrice > BigDecimal.valueOf(0) && originalPrice != price) {
                // singleLinePrices puts the sale colour on the current price and mutes the
                // original. The other style colours the current price with priceOnSaleColor and
                // gives the struck-through original the sale colour.
                if (vennConfig.appConfig().productCellStyle == "singleLinePrices") {
                    priceColorUtils.salePriceColor()?.let { priceColor ->
                        priceTextView.setTextColor(priceColor)
                        discountTextView?.setTextColor(priceColor)
                    }
                    originalPriceTextView.setTextColor(
                        context.getColor(R.color.colorTextMediumLight)
                    )
                } else {
                    // priceOnSaleColor is parsed only when configured. Otherwise the price keeps
                    // the colour set above.
                    priceColorUtils.vennConfig.let { config ->
                        val priceOnSaleColor = config.themeConfig().priceOnSaleColor?.color?.let {
                            ColorParser.parse(Color.BLACK, config.themeConfig().priceOnSaleColor?.color)
                        }
                        priceOnSaleColor?.let { color ->
                            priceTextView.setTextColor(
                                color
                            )
                        }
                    }
                    priceColorUtils.salePriceColor()?.let { priceColor ->
                        originalPriceTextView.setTextColor(
                            priceColor
                        )
                    }
                }
                val originalPriceFormatted = localFormat.formatPrice(originalPrice, null)
                val spannable = SpannableString(originalPriceFormatted)
                if (vennConfig.appConfig().productCellStyle == "singleLinePrices") {
                    // The discount label reads "-" + the computed percentage + "%". It is set only
                    // in singleLinePrices and only through the nullable discountTextView.
                    val discountPercentage = calculateDiscountPercentage(price, originalPrice)
                    discountTextView?.text = "-$discountPercentage%"
                    discountTextView?.visibility = View.VISIBLE
                }
                originalPriceTextView.text = spannable
            } else {
                originalPriceTextView.setVisible(false)
            }
        } else {
            // No variation at all: the price views are not filled in; only an error is logged.
            Timber.e(RuntimeException("Product variation was null"))
        }

        // Exactly one corner-tag mode runs. Text corner tags come first, then productCellTags view
        // tags when no V2 setting exists, then V2 image tags. When the first two modes are off and
        // productCellTags is null, nothing here changes.
        if (vennConfig.appConfig().cornerTags) {
            // All three tags are hidden first because showCornerTag reads current visibility. The
            // calls that follow go in priority order: out of stock, on sale, then new.
            outOfStockCornerTag.visibility = View.GONE
            onSaleCornerTag.visibility = View.GONE
            newProductCornerTag.visibility = View.GONE
            val isOutOfStock = this.product.isOutOfStock(vennConfig.appConfig())
            val lowestPricedVariation = this.product.lowestPricedVariation

            if (isOutOfStock) {
                showCornerTag(outOfStockCornerTag)
            }

            // Unlike the price code, this checks the cheapest variation overall, in stock or not.
            if (lowestPricedVariation != null && lowestPricedVariation.isOnSale) {
                showCornerTag(onSaleCornerTag)
            }

            // The new-in tag is matched against product.tags. The other two modes match against
            // tagsSeparated.
            vennConfig.appConfig().newInCornerTag?.let { newTag ->
                if (this.product.tags.contains(newTag)) {
                    showCornerTag(
                        newProductCornerTag
                    )
                }
            }
        } else if (vennConfig.appConfig().cornerTagsV2 == null &&
            vennConfig.appConfig().cornerTagsV2OutOfStock == null &&
            vennConfig.appConfig().cornerTagsV2Sale == null
        ) {
            if (vennConfig.appConfig().productCellTags != null) {
                run cellTags@{
                    // Clears the tag views from the previous bind before new ones are added.
                    productCellTagLayout.removeAllViews()
                    // Takes the first productCellTags entry of type "outOfStock", or null if there
                    // is none. That entry is added first, ahead of every other tag.
                    val outOfStockCornerTagConfig =
                        vennConfig.appConfig().productCellTags?.let { cellTags ->
                            cellTags.firstOrNull { cornerTagConfig ->
                                cornerTagConfig.type == "outOfStock"
                            }
                        }

                    if (this.product.isOutOfStock(vennConfig.appConfig()) && outOfStockCornerTagConfig != null) {
                        addCellTag(
                            outOfStockCornerTagConfig
                        )
                        if (!useTemporaryDesignUpdates) return@cellTags
                    }

                    val lowestPricedVariation = this.product.lowestPricedVariation
                    val onSale = lowestPricedVariation?.isOnSale ?: false

                    // Walks the entries in config order. An entry is added when its type is "sale"
                    // and the cheapest variation is on sale, and also when its tag is one of the
                    // product's tagsSeparated.
                    vennConfig.appConfig().productCellTags?.let { cellTags ->
                        for (cornerTagConfig in cellTags) {
                            if (cornerTagConfig.type == "sale" && onSale) {
                                addCellTag(
                                    cornerTagConfig
                                )
                                if (!useTemporaryDesignUpdates) break
                            }
                            val tag = cornerTagConfig.tag
                            if (tag != null && this.product.tagsSeparated.any { productTag -> productTag == tag }) {
                                addCellTag(
                                    cornerTagConfig
                                )
                                if (!useTemporaryDesignUpdates) break
                            }
                        }
                    }
                }
            }
        } else {
            val cornerTagsV2OutOfStock = vennConfig.appConfig().cornerTagsV2OutOfStock
            // Hidden first, so an image from the previous bind is not left showing. INVISIBLE
            // keeps its space in the layout.
            cornerTagV2ImageView.visibility = View.INVISIBLE
            // Priority: the out-of-stock image wins when it is configured and the product is out
            // of stock. Next comes the sale image, when the cheapest in-stock variation is on
            // sale. Last comes the first cornerTagsV2 entry whose tag matches.
            if (cornerTagsV2OutOfStock == null || !this.product.isOutOfStock(vennConfig.appConfig())) {
                val cornerTagsV2Sale = vennConfig.appConfig().cornerTagsV2Sale
                if (cornerTagsV2Sale != null && this.product.lowestPricedVariationInStock?.isOnSale == true) {
                    cornerTagV2ImageView.visibility = View.VISIBLE
                    // All three image branches run the same request sequence on
                    // cornerTagV2ImageView; they differ only in the image URL.
                    val imageLoader = v4.a_2.a(cornerTagV2ImageView.context)
                    val request = h_2(cornerTagV2ImageView.context)
                    request.c = cornerTagsV2Sale.imageUrl
                    request.g(cornerTagV2ImageView)
                    h_2.e(request, "width", "500")
                    imageLoader.b(request.a())
                } else {
                    for (cornerTag in vennConfig.appConfig().cornerTagsV2 ?: emptyList()) {
                        if (this.product.tagsSeparated.any { productTag -> productTag == cornerTag.tag }) {
                            cornerTagV2ImageView.visibility = View.VISIBLE
                            val imageLoader = v4.a_2.a(cornerTagV2ImageView.context)
                            val request = h_2(cornerTagV2ImageView.context)
                            request.c = cornerTag.imageUrl
                            request.g(cornerTagV2ImageView)
                            h_2.e(request, "width", "500")
                            imageLoader.b(request.a())
                            // Stops at the first matching entry, so at most one V2 image is
                            // requested.
                            break
                        }
                    }
                }
            } else {
                cornerTagV2ImageView.visibility = View.VISIBLE
                val imageLoader = v4.a_2.a(cornerTagV2ImageView.context)
                val request = h_2(cornerTagV2ImageView.context)
                request.c = cornerTagsV2OutOfStock.imageUrl
                request.g(cornerTagV2ImageView)
                h_2.e(request, "width", "500")
                imageLoader.b(request.a())
            }
        }

        // Uses the first image selected for ImageScreen.PDP. imageUrl is null when the selection
        // is empty.
        val imageUrl = selectProductImages(product, imagePreferenceContext, ImageScreen.PDP, vennConfig, true)
            .firstOrNull()?.url
        loadProductImage(
            target = imageView,
            url = imageUrl,
            aspectRatio = vennConfig.appConfig().productAspectRatio,
        )

        // Bookmarking
        val defaultVariation = product.variations.firstOrNull()
        // Bookmarks key on the product id and the first variation's id. The variation id is null
        // when the product has no variations.
        bookmarkView.bind(product.id, defaultVariation?.variationId)
    }

    /**
     * Appends a configured tag view and then an 8dp Space to the tag row. Example: three tags
     * produce tag, space, tag, space, tag, space, so a trailing space always follows the last tag.
     */
    fun addCellTag(productCellTagConfig: ProductCellTagConfig) {
        val productCellTagView = ProductCellTagView(context)
        productCellTagView.setup(productCellTagConfig)
        productCellTagLayout.addView(productCellTagView)
        val space = Space(context)
        productCellTagLayout.addView(space)
        val spacingWidth = DisplayUtils.dpToPx(8)
        // LinearLayout.addView gives a child default layout params when it has none, so the
        // fallback here applies only if that returns null. Either way, only the width is changed.
        val layoutParams = space.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.width = spacingWidth
        space.layoutParams = layoutParams
    }

    /**
     * Shows a tag unless a higher-priority tag is already visible. The order is out of stock, then
     * on sale, then new. Example: a product that is out of stock and on sale shows only the
     * out-of-stock tag. Showing a tag never hides one that is already visible, which is why bind()
     * hides all three first.
     */
    fun showCornerTag(tagTextView: TextView) {
        // Visibility is read before any change, so each call sees the state left by the earlier
        // calls.
        val outOfStockVisible = outOfStockCornerTag.visibility == View.VISIBLE
        val onSaleVisible = onSaleCornerTag.visibility == View.VISIBLE

        if (tagTextView == outOfStockCornerTag) {
            outOfStockCornerTag.visibility = View.VISIBLE
        } else if (tagTextView == onSaleCornerTag && !outOfStockVisible) {
            onSaleCornerTag.visibility = View.VISIBLE
        } else if (tagTextView == newProductCornerTag && !outOfStockVisible && !onSaleVisible) {
            newProductCornerTag.visibility = View.VISIBLE
        }
    }

    /**
     * Creates the ng.f_2 with this view on the first call and returns its d0() result. Later calls
     * reuse the same instance. The first init block reaches this during construction.
     */
    override fun d0(): Any {
        if (componentManager == null) {
            componentManager = ng.f_2(this)
        }
        return componentManager!!.d0()
    }

    /**
     * Exposes this cell itself as the ProductCardView view.
     */
    override val view: View
        get() = this

    /**
     * disposables.c() is called before the superclass detach handling, on every detach.
     */
    override fun onDetachedFromWindow() {
        disposables.c()
        super.onDetachedFromWindow()
    }
}
