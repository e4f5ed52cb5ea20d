/*
 * Builds the item lists that a filter selection panel can show, in two shapes over one set of
 * seventy FilterItem entries, each pairing a string id with a reference from
 * AssetRegistry.FilterAssetRefs. categorizedFilters returns a two-level list: a leading "none"
 * item, then seven FolderItem entries, each wrapping a sub-list of filters and a preview
 * ImageSource. flatFilters returns the same seventy entries as one flat list in a different order.
 * Both methods are static, take no input and create new lists and items on every call, so one
 * call's result does not share list objects with another call's.
 */
package ly.img.android.pesdk.assets.filter.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/**
 * List of Image Filter Assets
 */
public abstract class FilterAssetLists {

    /**
     * Builds the filter list with the filters grouped into category folders.
     *
     * @return {@link ly.img.android.pesdk.ui.utils.DataSourceIdItemList} which holds the filter information
     */
    public static DataSourceIdItemList<AbstractIdItem> categorizedFilters() {
        // The outer list receives, in order, the "none" item and then one folder per category,
        // giving eight top-level entries in the end.
        DataSourceIdItemList<AbstractIdItem> result = new DataSourceIdItemList<AbstractIdItem>();
        // A single working list serves every category: it is filled with one category's filters,
        // handed to a FolderItem, then cleared before the next category is filled.
        DataSourceIdItemList<AbstractIdItem> resultSub = new DataSourceIdItemList<AbstractIdItem>();

        // Added first and outside every folder, so the no-filter choice sits at the top level
        // ahead of the categories rather than inside one of them.
        result.add(new FilterItem(
                "imgly_filter_none",
                AssetRegistry.FilterAssetRefs.FILTER_NONE
        ));

        // Duotone category, eight items. These id strings match the ASSET_NAME constants of the
        // duotone asset classes, for example "imgly_duotone_desert" here and in
        // DuotoneFilterAssetDesert, though the literals are written out rather than taken from
        // those constants.
        resultSub.add(new FilterItem("imgly_duotone_desert",
                AssetRegistry.FilterAssetRefs.DUOTONE_DESERT));
        resultSub.add(new FilterItem("imgly_duotone_peach",
                AssetRegistry.FilterAssetRefs.DUOTONE_PEACH));
        resultSub.add(new FilterItem("imgly_duotone_clash",
                AssetRegistry.FilterAssetRefs.DUOTONE_CLASH));
        resultSub.add(new FilterItem("imgly_duotone_plum",
                AssetRegistry.FilterAssetRefs.DUOTONE_PLUM));
        resultSub.add(new FilterItem("imgly_duotone_breezy",
                AssetRegistry.FilterAssetRefs.DUOTONE_BREEZY));
        resultSub.add(new FilterItem("imgly_duotone_deepblue",
                AssetRegistry.FilterAssetRefs.DUOTONE_DEEPBLUE));
        resultSub.add(new FilterItem("imgly_duotone_frog",
                AssetRegistry.FilterAssetRefs.DUOTONE_FROG));
        resultSub.add(new FilterItem("imgly_duotone_sunset",
                AssetRegistry.FilterAssetRefs.DUOTONE_SUNSET));

        // Each FolderItem takes the category's id string, its category ref, a preview image built
        // by ImageSource.create from AssetRegistry.FilterImageSources, and the sub-list filled
        // just above; the same four-argument pattern repeats for all seven categories.
        result.add(new FolderItem(
                "imgly_filter_category_duotone",
                AssetRegistry.FilterAssetRefs.CATEGORY_DUOTONE,
                ImageSource.create(AssetRegistry.FilterImageSources.DUOTONE),
                resultSub));
        // Clearing after the folder is added and before the next category is filled keeps one
        // category's items out of the next one's sub-list; without it the black-and-white sub-list
        // would start with the eight duotone items, fifteen entries instead of seven.
        resultSub.clear();

        // Black-and-white category, seven items, ending with imgly_lut_sin, which the flat list
        // instead moves to the front of the imgly_lut_ entries.
        resultSub.add(new FilterItem("imgly_lut_ad1920",
                AssetRegistry.FilterAssetRefs.LUT_AD1920));
        resultSub.add(new FilterItem("imgly_lut_bw",
                AssetRegistry.FilterAssetRefs.LUT_BW));
        resultSub.add(new FilterItem("imgly_lut_x400",
                AssetRegistry.FilterAssetRefs.LUT_X400));
        resultSub.add(new FilterItem("imgly_lut_litho",
                AssetRegistry.FilterAssetRefs.LUT_LITHO));
        resultSub.add(new FilterItem("imgly_lut_sepiahigh",
                AssetRegistry.FilterAssetRefs.LUT_SEPIAHIGH));
        resultSub.add(new FilterItem("imgly_lut_plate",
                AssetRegistry.FilterAssetRefs.LUT_PLATE));
        resultSub.add(new FilterItem("imgly_lut_sin",
                AssetRegistry.FilterAssetRefs.LUT_SIN));

        // Second folder; the outer list now holds three entries: none, duotone and this one.
        result.add(new FolderItem(
                "imgly_filter_category_bw",
                AssetRegistry.FilterAssetRefs.CATEGORY_BW,
                ImageSource.create(AssetRegistry.FilterImageSources.BW),
                resultSub));
        // Resets the working list before the vintage items, for the same reason as after the
        // duotone folder.
        resultSub.clear();

        // Vintage category, five items.
        resultSub.add(new FilterItem("imgly_lut_blues",
                AssetRegistry.FilterAssetRefs.LUT_BLUES));
        resultSub.add(new FilterItem("imgly_lut_front",
                AssetRegistry.FilterAssetRefs.LUT_FRONT));
        resultSub.add(new FilterItem("imgly_lut_texas",
                AssetRegistry.FilterAssetRefs.LUT_TEXAS));
        resultSub.add(new FilterItem("imgly_lut_celsius",
                AssetRegistry.FilterAssetRefs.LUT_CELSIUS));
        resultSub.add(new FilterItem("imgly_lut_cool",
                AssetRegistry.FilterAssetRefs.LUT_COOL));

        // Fourth top-level entry.
        result.add(new FolderItem(
                "imgly_filter_category_vintage",
                AssetRegistry.FilterAssetRefs.CATEGORY_VINTAGE,
                ImageSource.create(AssetRegistry.FilterImageSources.VINTAGE),
                resultSub));
        resultSub.clear();

        // Smooth category, six items.
        resultSub.add(new FilterItem("imgly_lut_chest",
                AssetRegistry.FilterAssetRefs.LUT_CHEST));
        resultSub.add(new FilterItem("imgly_lut_winter",
                AssetRegistry.FilterAssetRefs.LUT_WINTER));
        resultSub.add(new FilterItem("imgly_lut_kdynamic",
                AssetRegistry.FilterAssetRefs.LUT_KDYNAMIC));
        resultSub.add(new FilterItem("imgly_lut_fall",
                AssetRegistry.FilterAssetRefs.LUT_FALL));
        resultSub.add(new FilterItem("imgly_lut_lenin",
                AssetRegistry.FilterAssetRefs.LUT_LENIN));
        resultSub.add(new FilterItem("imgly_lut_pola669",
                AssetRegistry.FilterAssetRefs.LUT_POLA669));

        // Fifth top-level entry.
        result.add(new FolderItem(
                "imgly_filter_category_smooth",
                AssetRegistry.FilterAssetRefs.CATEGORY_SMOOTH,
                ImageSource.create(AssetRegistry.FilterImageSources.SMOOTH),
                resultSub));
        resultSub.clear();

        // Cold category, six items.
        resultSub.add(new FilterItem("imgly_lut_elder",
                AssetRegistry.FilterAssetRefs.LUT_ELDER));
        resultSub.add(new FilterItem("imgly_lut_orchid",
                AssetRegistry.FilterAssetRefs.LUT_ORCHID));
        resultSub.add(new FilterItem("imgly_lut_bleached",
                AssetRegistry.FilterAssetRefs.LUT_BLEACHED));
        resultSub.add(new FilterItem("imgly_lut_bleachedblue",
                AssetRegistry.FilterAssetRefs.LUT_BLEACHEDBLUE));
        resultSub.add(new FilterItem("imgly_lut_breeze",
                AssetRegistry.FilterAssetRefs.LUT_BREEZE));
        resultSub.add(new FilterItem("imgly_lut_blueshadows",
                AssetRegistry.FilterAssetRefs.LUT_BLUESHADOWS));

        // Sixth top-level entry.
        result.add(new FolderItem(
                "imgly_filter_category_cold",
                AssetRegistry.FilterAssetRefs.CATEGORY_COLD,
                ImageSource.create(AssetRegistry.FilterImageSources.COLD),
                resultSub));
        resultSub.clear();

        // Warm category, five items.
        resultSub.add(new FilterItem("imgly_lut_sunset",
                AssetRegistry.FilterAssetRefs.LUT_SUNSET));
        resultSub.add(new FilterItem("imgly_lut_eighties",
                AssetRegistry.FilterAssetRefs.LUT_EIGHTIES));
        resultSub.add(new FilterItem("imgly_lut_evening",
                AssetRegistry.FilterAssetRefs.LUT_EVENING));
        resultSub.add(new FilterItem("imgly_lut_k2",
                AssetRegistry.FilterAssetRefs.LUT_K2));
        resultSub.add(new FilterItem("imgly_lut_nogreen",
                AssetRegistry.FilterAssetRefs.LUT_NOGREEN));

        // Seventh top-level entry.
        result.add(new FolderItem(
                "imgly_filter_category_warm",
                AssetRegistry.FilterAssetRefs.CATEGORY_WARM,
                ImageSource.create(AssetRegistry.FilterImageSources.WARM),
                resultSub));
        resultSub.clear();

        // Legacy category, the largest with thirty-two items; flatFilters lists the same
        // thirty-two in a slightly different order, with cottoncandy after colorful and highcarb
        // before highcontrast.
        resultSub.add(new FilterItem("imgly_lut_ancient",
                AssetRegistry.FilterAssetRefs.LUT_ANCIENT));
        resultSub.add(new FilterItem("imgly_lut_cottoncandy",
                AssetRegistry.FilterAssetRefs.LUT_COTTONCANDY));
        resultSub.add(new FilterItem("imgly_lut_classic",
                AssetRegistry.FilterAssetRefs.LUT_CLASSIC));
        resultSub.add(new FilterItem("imgly_lut_colorful",
                AssetRegistry.FilterAssetRefs.LUT_COLORFUL));
        resultSub.add(new FilterItem("imgly_lut_creamy",
                AssetRegistry.FilterAssetRefs.LUT_CREAMY));
        resultSub.add(new FilterItem("imgly_lut_fixie",
                AssetRegistry.FilterAssetRefs.LUT_FIXIE));
        resultSub.add(new FilterItem("imgly_lut_food",
                AssetRegistry.FilterAssetRefs.LUT_FOOD));
        resultSub.add(new FilterItem("imgly_lut_fridge",
                AssetRegistry.FilterAssetRefs.LUT_FRIDGE));
        resultSub.add(new FilterItem("imgly_lut_clam",
                AssetRegistry.FilterAssetRefs.LUT_CLAM));
        resultSub.add(new FilterItem("imgly_lut_gobblin",
                AssetRegistry.FilterAssetRefs.LUT_GOBBLIN));
        // Listed before imgly_lut_highcarb here, the reverse of the flat list.
        resultSub.add(new FilterItem("imgly_lut_highcontrast",
                AssetRegistry.FilterAssetRefs.LUT_HIGHCONTRAST));
        resultSub.add(new FilterItem("imgly_lut_highcarb",
                AssetRegistry.FilterAssetRefs.LUT_HIGHCARB));
        resultSub.add(new FilterItem("imgly_lut_k1",
                AssetRegistry.FilterAssetRefs.LUT_K1));
        resultSub.add(new FilterItem("imgly_lut_k6",
                AssetRegistry.FilterAssetRefs.LUT_K6));
        resultSub.add(new FilterItem("imgly_lut_keen",
                AssetRegistry.FilterAssetRefs.LUT_KEEN));
        resultSub.add(new FilterItem("imgly_lut_lomo",
                AssetRegistry.FilterAssetRefs.LUT_LOMO));
        resultSub.add(new FilterItem("imgly_lut_lomo100",
                AssetRegistry.FilterAssetRefs.LUT_LOMO100));
        resultSub.add(new FilterItem("imgly_lut_lucid",
                AssetRegistry.FilterAssetRefs.LUT_LUCID));
        resultSub.add(new FilterItem("imgly_lut_mellow",
                AssetRegistry.FilterAssetRefs.LUT_MELLOW));
        resultSub.add(new FilterItem("imgly_lut_neat",
                AssetRegistry.FilterAssetRefs.LUT_NEAT));
        resultSub.add(new FilterItem("imgly_lut_pale",
                AssetRegistry.FilterAssetRefs.LUT_PALE));
        resultSub.add(new FilterItem("imgly_lut_pitched",
                AssetRegistry.FilterAssetRefs.LUT_PITCHED));
        resultSub.add(new FilterItem("imgly_lut_polasx",
                AssetRegistry.FilterAssetRefs.LUT_POLASX));
        resultSub.add(new FilterItem("imgly_lut_pro400",
                AssetRegistry.FilterAssetRefs.LUT_PRO400));
        resultSub.add(new FilterItem("imgly_lut_quozi",
                AssetRegistry.FilterAssetRefs.LUT_QUOZI));
        resultSub.add(new FilterItem("imgly_lut_settled",
                AssetRegistry.FilterAssetRefs.LUT_SETTLED));
        resultSub.add(new FilterItem("imgly_lut_seventies",
                AssetRegistry.FilterAssetRefs.LUT_SEVENTIES));
        resultSub.add(new FilterItem("imgly_lut_soft",
                AssetRegistry.FilterAssetRefs.LUT_SOFT));
        resultSub.add(new FilterItem("imgly_lut_steel",
                AssetRegistry.FilterAssetRefs.LUT_STEEL));
        resultSub.add(new FilterItem("imgly_lut_summer",
                AssetRegistry.FilterAssetRefs.LUT_SUMMER));
        resultSub.add(new FilterItem("imgly_lut_tender",
                AssetRegistry.FilterAssetRefs.LUT_TENDER));
        resultSub.add(new FilterItem("imgly_lut_twilight",
                AssetRegistry.FilterAssetRefs.LUT_TWILIGHT));

        // Last folder; after it the outer list has eight entries and the sub-lists together hold
        // sixty-nine filters, 8 + 7 + 5 + 6 + 6 + 5 + 32.
        result.add(new FolderItem(
                "imgly_filter_category_legacy",
                AssetRegistry.FilterAssetRefs.CATEGORY_LEGACY,
                ImageSource.create(AssetRegistry.FilterImageSources.LEGACY),
                resultSub));
        // Leaves the working list empty at the end, the same state it had before each category was
        // filled.
        resultSub.clear();

        // The returned list has eight top-level entries; a caller that needs the individual
        // filters has to look inside each FolderItem.
        return result;
    }

    /**
     * Flat list of the default image filter assets, without folder categorisation.
     *
     * @return A filter list without any folder categorisation.
     */
    public static DataSourceIdItemList<AbstractIdItem> flatFilters() {
        // One list holds everything; no working list or clearing is needed because nothing is
        // grouped.
        DataSourceIdItemList<AbstractIdItem> result = new DataSourceIdItemList<AbstractIdItem>();
        // First entry, as in categorizedFilters, so the no-filter item leads in both shapes.
        result.add(new FilterItem("imgly_filter_none", AssetRegistry.FilterAssetRefs.FILTER_NONE));
        // The eight duotone items follow in alphabetical order by id (breezy, clash, deepblue,
        // desert, frog, peach, plum, sunset), unlike their order inside the duotone folder.
        result.add(new FilterItem("imgly_duotone_breezy", AssetRegistry.FilterAssetRefs.DUOTONE_BREEZY));
        result.add(new FilterItem("imgly_duotone_clash", AssetRegistry.FilterAssetRefs.DUOTONE_CLASH));
        result.add(new FilterItem("imgly_duotone_deepblue", AssetRegistry.FilterAssetRefs.DUOTONE_DEEPBLUE));
        result.add(new FilterItem("imgly_duotone_desert", AssetRegistry.FilterAssetRefs.DUOTONE_DESERT));
        result.add(new FilterItem("imgly_duotone_frog", AssetRegistry.FilterAssetRefs.DUOTONE_FROG));
        result.add(new FilterItem("imgly_duotone_peach", AssetRegistry.FilterAssetRefs.DUOTONE_PEACH));
        result.add(new FilterItem("imgly_duotone_plum", AssetRegistry.FilterAssetRefs.DUOTONE_PLUM));
        result.add(new FilterItem("imgly_duotone_sunset", AssetRegistry.FilterAssetRefs.DUOTONE_SUNSET));
        // imgly_lut_sin opens the imgly_lut_ entries here, while in categorizedFilters it is the
        // last item of the black-and-white folder; after it the entries follow that method's
        // folder order, black-and-white through warm.
        result.add(new FilterItem("imgly_lut_sin", AssetRegistry.FilterAssetRefs.LUT_SIN));
        result.add(new FilterItem("imgly_lut_ad1920", AssetRegistry.FilterAssetRefs.LUT_AD1920));
        result.add(new FilterItem("imgly_lut_bw", AssetRegistry.FilterAssetRefs.LUT_BW));
        result.add(new FilterItem("imgly_lut_x400", AssetRegistry.FilterAssetRefs.LUT_X400));
        result.add(new FilterItem("imgly_lut_litho", AssetRegistry.FilterAssetRefs.LUT_LITHO));
        result.add(new FilterItem("imgly_lut_sepiahigh", AssetRegistry.FilterAssetRefs.LUT_SEPIAHIGH));
        result.add(new FilterItem("imgly_lut_plate", AssetRegistry.FilterAssetRefs.LUT_PLATE));
        result.add(new FilterItem("imgly_lut_blues", AssetRegistry.FilterAssetRefs.LUT_BLUES));
        result.add(new FilterItem("imgly_lut_front", AssetRegistry.FilterAssetRefs.LUT_FRONT));
        result.add(new FilterItem("imgly_lut_texas", AssetRegistry.FilterAssetRefs.LUT_TEXAS));
        result.add(new FilterItem("imgly_lut_celsius", AssetRegistry.FilterAssetRefs.LUT_CELSIUS));
        result.add(new FilterItem("imgly_lut_cool", AssetRegistry.FilterAssetRefs.LUT_COOL));
        result.add(new FilterItem("imgly_lut_chest", AssetRegistry.FilterAssetRefs.LUT_CHEST));
        result.add(new FilterItem("imgly_lut_winter", AssetRegistry.FilterAssetRefs.LUT_WINTER));
        result.add(new FilterItem("imgly_lut_kdynamic", AssetRegistry.FilterAssetRefs.LUT_KDYNAMIC));
        result.add(new FilterItem("imgly_lut_fall", AssetRegistry.FilterAssetRefs.LUT_FALL));
        result.add(new FilterItem("imgly_lut_lenin", AssetRegistry.FilterAssetRefs.LUT_LENIN));
        result.add(new FilterItem("imgly_lut_pola669", AssetRegistry.FilterAssetRefs.LUT_POLA669));
        result.add(new FilterItem("imgly_lut_elder", AssetRegistry.FilterAssetRefs.LUT_ELDER));
        result.add(new FilterItem("imgly_lut_orchid", AssetRegistry.FilterAssetRefs.LUT_ORCHID));
        result.add(new FilterItem("imgly_lut_bleached", AssetRegistry.FilterAssetRefs.LUT_BLEACHED));
        result.add(new FilterItem("imgly_lut_bleachedblue", AssetRegistry.FilterAssetRefs.LUT_BLEACHEDBLUE));
        result.add(new FilterItem("imgly_lut_breeze", AssetRegistry.FilterAssetRefs.LUT_BREEZE));
        result.add(new FilterItem("imgly_lut_blueshadows", AssetRegistry.FilterAssetRefs.LUT_BLUESHADOWS));
        result.add(new FilterItem("imgly_lut_sunset", AssetRegistry.FilterAssetRefs.LUT_SUNSET));
        result.add(new FilterItem("imgly_lut_eighties", AssetRegistry.FilterAssetRefs.LUT_EIGHTIES));
        result.add(new FilterItem("imgly_lut_evening", AssetRegistry.FilterAssetRefs.LUT_EVENING));
        result.add(new FilterItem("imgly_lut_k2", AssetRegistry.FilterAssetRefs.LUT_K2));
        result.add(new FilterItem("imgly_lut_nogreen", AssetRegistry.FilterAssetRefs.LUT_NOGREEN));
        result.add(new FilterItem("imgly_lut_ancient", AssetRegistry.FilterAssetRefs.LUT_ANCIENT));
        // From here the legacy items follow, with classic, colorful and cottoncandy in a different
        // order than inside the legacy folder.
        result.add(new FilterItem("imgly_lut_classic", AssetRegistry.FilterAssetRefs.LUT_CLASSIC));
        result.add(new FilterItem("imgly_lut_colorful", AssetRegistry.FilterAssetRefs.LUT_COLORFUL));
        result.add(new FilterItem("imgly_lut_cottoncandy", AssetRegistry.FilterAssetRefs.LUT_COTTONCANDY));
        result.add(new FilterItem("imgly_lut_creamy", AssetRegistry.FilterAssetRefs.LUT_CREAMY));
        result.add(new FilterItem("imgly_lut_fixie", AssetRegistry.FilterAssetRefs.LUT_FIXIE));
        result.add(new FilterItem("imgly_lut_food", AssetRegistry.FilterAssetRefs.LUT_FOOD));
        result.add(new FilterItem("imgly_lut_fridge", AssetRegistry.FilterAssetRefs.LUT_FRIDGE));
        result.add(new FilterItem("imgly_lut_clam", AssetRegistry.FilterAssetRefs.LUT_CLAM));
        result.add(new FilterItem("imgly_lut_gobblin", AssetRegistry.FilterAssetRefs.LUT_GOBBLIN));
        // highcarb precedes highcontrast here, the reverse of the legacy folder.
        result.add(new FilterItem("imgly_lut_highcarb", AssetRegistry.FilterAssetRefs.LUT_HIGHCARB));
        result.add(new FilterItem("imgly_lut_highcontrast", AssetRegistry.FilterAssetRefs.LUT_HIGHCONTRAST));
        result.add(new FilterItem("imgly_lut_k1", AssetRegistry.FilterAssetRefs.LUT_K1));
        result.add(new FilterItem("imgly_lut_k6", AssetRegistry.FilterAssetRefs.LUT_K6));
        result.add(new FilterItem("imgly_lut_keen", AssetRegistry.FilterAssetRefs.LUT_KEEN));
        result.add(new FilterItem("imgly_lut_lomo", AssetRegistry.FilterAssetRefs.LUT_LOMO));
        result.add(new FilterItem("imgly_lut_lomo100", AssetRegistry.FilterAssetRefs.LUT_LOMO100));
        result.add(new FilterItem("imgly_lut_lucid", AssetRegistry.FilterAssetRefs.LUT_LUCID));
        result.add(new FilterItem("imgly_lut_mellow", AssetRegistry.FilterAssetRefs.LUT_MELLOW));
        result.add(new FilterItem("imgly_lut_neat", AssetRegistry.FilterAssetRefs.LUT_NEAT));
        result.add(new FilterItem("imgly_lut_pale", AssetRegistry.FilterAssetRefs.LUT_PALE));
        result.add(new FilterItem("imgly_lut_pitched", AssetRegistry.FilterAssetRefs.LUT_PITCHED));
        result.add(new FilterItem("imgly_lut_polasx", AssetRegistry.FilterAssetRefs.LUT_POLASX));
        result.add(new FilterItem("imgly_lut_pro400", AssetRegistry.FilterAssetRefs.LUT_PRO400));
        result.add(new FilterItem("imgly_lut_quozi", AssetRegistry.FilterAssetRefs.LUT_QUOZI));
        result.add(new FilterItem("imgly_lut_settled", AssetRegistry.FilterAssetRefs.LUT_SETTLED));
        result.add(new FilterItem("imgly_lut_seventies", AssetRegistry.FilterAssetRefs.LUT_SEVENTIES));
        result.add(new FilterItem("imgly_lut_soft", AssetRegistry.FilterAssetRefs.LUT_SOFT));
        result.add(new FilterItem("imgly_lut_steel", AssetRegistry.FilterAssetRefs.LUT_STEEL));
        result.add(new FilterItem("imgly_lut_summer", AssetRegistry.FilterAssetRefs.LUT_SUMMER));
        result.add(new FilterItem("imgly_lut_tender", AssetRegistry.FilterAssetRefs.LUT_TENDER));
        result.add(new FilterItem("imgly_lut_twilight", AssetRegistry.FilterAssetRefs.LUT_TWILIGHT));
        // Seventy entries in total, the none item plus the same sixty-nine filters the folders
        // hold, so a filter added to only one of the two methods shows up in only one shape.
        return result;
    }
}
