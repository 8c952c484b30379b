/*
 * Parses the online product library's JSON responses into model objects, and keeps shared state
 * for the screens that use them. A lazily created instance holds the menu tree read from assets
 * and up to two products selected for comparison. Static fields hold the sid lookup for sub-menus
 * and the latest image map, which ImageListDisplayActivity clears on destroy. The filter helpers
 * work as a pair: handleJsonData builds the criteria map, and after the user marks entries
 * selected, createJson serialises the selected values. postNewCommentScore posts a review and
 * reports the outcome through PostResultListener.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Context;
import android.util.SparseArray;

import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.fentara.android.browser.model.ArticleInfomation.ListItemInfo;
import cn.com.fentara.android.browser.model.ImgUrls;
import cn.com.fentara.android.browser.model.ProductItem;
import cn.com.fentara.android.browser.model.ProductListView;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.model.ProductSelectAttribute;
import cn.com.fentara.android.browser.model.VSProduct;
import cn.com.fentara.android.browser.module.onlinelibrary.OnlineProductSearchResultActivity.BrandClassifyBean;
import cn.com.fentara.android.browser.module.onlinelibrary.OnlineProductSearchResultActivity.BrandClassifyBean.TypeInfoBean;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineApiService {

	private static OnlineApiService instance = null;
	public List<ProductMenu> menuList = null;
	/**
	 * Sub-menu entries keyed by sid, rebuilt each time getMenuList runs.
	 */
	public static Map<String, ProductMenu> littleItemMenuList = null;
	/**
	 * Written by getImages; ImageListDisplayActivity reads this same array and clears it.
	 */
	public static SparseArray<ImgUrls> imgUrlsMap;
	/**
	 * Compare slots keyed "left" and "right"; created on the first addVsProduct call.
	 */
	private Map<String, VSProduct> vsProductMap = null;

	/**
	 * Creates the instance on first use and returns the same one afterwards; context is not used
	 * in creating it.
	 */
	public static OnlineApiService getInstance(Context context) {

		if (instance == null) {
			instance = new OnlineApiService();
		}
		return instance;
	}

	/**
	 * Reads assets/menu.config. Each homeDirectory entry becomes a top-level menu, and each of its
	 * childs becomes a sub-menu that is added both to that menu's children and to
	 * littleItemMenuList. A later child with the same sid replaces the earlier one in the map. On
	 * an IO or JSON error the stack trace is printed and the lists keep whatever was parsed before
	 * the error.
	 */
	private void initMenu(Context context) {

		menuList = new ArrayList<ProductMenu>();
		littleItemMenuList = new HashMap<String, ProductMenu>();
		String json;
		try {
			json = FileUtils.readTextInputStream(context.getApplicationContext()
					.getAssets().open("menu.config")); // 打开assets目录下的资源文件menu.config
			JSONObject jsonObject1 = new JSONObject(json);
			JSONArray jsonArray1 = jsonObject1.optJSONArray("homeDirectory");
			int length1 = jsonArray1.length();
			for (int i = 0; i < length1; i++) {
				JSONObject jsonObject2 = jsonArray1.optJSONObject(i);
				ProductMenu itemMenu = new ProductMenu();
				itemMenu.setTittle(jsonObject2.optString("title"));
				itemMenu.setImage(jsonObject2.optString("image"));
				JSONArray jsonArray2 = jsonObject2.optJSONArray("childs");
				int length2 = jsonArray2.length();
				List<ProductMenu> list = new ArrayList<ProductMenu>();
				for (int j = 0; j < length2; j++) {
					JSONObject jsonObject3 = jsonArray2.optJSONObject(j);
					ProductMenu littleItemMenu = new ProductMenu();
					littleItemMenu.setTittle(jsonObject3.optString("title"));
					littleItemMenu.setUrl(jsonObject3.optString("url"));
					littleItemMenu.setSid(jsonObject3.optString("sid"));
					// The alias is the child url with the product site prefix and every slash
					// removed; for example, ".../notebook/" becomes "notebook".
					littleItemMenu
							.setAlias(jsonObject3
									.optString("url")
									.replace(
											"http://product.example/",
											"").replace("/", ""));
					littleItemMenuList.put(jsonObject3.optString("sid"),
							littleItemMenu);
					list.add(littleItemMenu);
				}
				itemMenu.setChildren(list);
				menuList.add(itemMenu);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析筛选条件, 没有criterion时返回null
	 * 
	 * @throws JSONException
	 */
	public HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> handleJsonData(
			JSONObject json) throws JSONException {

		HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> selectAttributes = new HashMap<ProductSelectAttribute, List<ProductSelectAttribute>>();

		JSONArray jArray = json.optJSONArray("criterion");
		if (jArray == null) {
			return null;
		} else {

			// Each criterion becomes a key holding its name and value, mapped to its "cris"
			// options. Every option also records the parent's value as its superValue, which ties
			// it back to its group.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = (JSONObject) jArray.opt(i);
				ProductSelectAttribute selectAb = new ProductSelectAttribute();
				selectAb.setName(jObject.optString("name"));
				selectAb.setValue(jObject.optString("value"));
				List<ProductSelectAttribute> child = new ArrayList<ProductSelectAttribute>();
				JSONArray jArray2 = jObject.optJSONArray("cris");
				for (int j = 0; j < jArray2.length(); j++) {
					ProductSelectAttribute sa = new ProductSelectAttribute();
					JSONObject jObject2 = (JSONObject) jArray2.opt(j);
					sa.setCount(jObject2.optString("count"));
					sa.setName(jObject2.optString("name"));
					sa.setValue(jObject2.optString("value"));
					// Uses criId, but falls back to cId when criId is missing or JSON null.
					String cId = jObject2.isNull("criId") ? jObject2
							.optString("cId") : jObject2.optString("criId");
					sa.setCriId(cId);
					sa.setSuperValue(jObject.optString("value"));
					child.add(sa);
				}
				selectAttributes.put(selectAb, child);
			}
		}
		return selectAttributes;
	}

	/**
	 * Writes one JSON member per group with at least one selected option, listing the selected
	 * values. For example, group "p" with "a" and "b" selected gives {"p":["a","b"]}.
	 */
	public String createJson(
			HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> selectAttributes) {

		if (selectAttributes == null || selectAttributes.isEmpty()
				|| selectAttributes.size() == 0)
			return null;

		String result = null;
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		for (Map.Entry<ProductSelectAttribute, List<ProductSelectAttribute>> entry : selectAttributes
				.entrySet()) {
			List<ProductSelectAttribute> list = entry.getValue();
			boolean select = false;
			StringBuilder builder1 = new StringBuilder();
			builder1.append("\"" + entry.getKey().getValue() + "\"");
			builder1.append(":");
			builder1.append("[");
			for (int j = 0; j < list.size(); j++) {
				ProductSelectAttribute p = list.get(j);
				if (p.isSelect()) {
					select = true;
					builder1.append("\"" + p.getValue() + "\"");
					builder1.append(",");
				}
			}
			// Drops the trailing comma after the last selected value. Groups with nothing selected
			// are never appended, so their leftover text does not matter.
			builder1.setLength(builder1.length() - 1);
			builder1.append("]");
			builder1.append(",");
			if (select == true) {
				builder.append(builder1);
			}
		}
		// Drops the comma after the last group. If no group was selected this removes the "{"
		// instead, and the result "}" is caught by the length check below, which returns null.
		builder.setLength(builder.length() - 1);
		builder.append("}");

		if (builder.toString().length() <= 2)
			return null;

		result = builder.toString();
		return result;
	}

	/**
	 * Returns null for a null response. Otherwise total and pageCount default to 0, and the item
	 * list is null when "data" is absent.
	 */
	public ProductListView getProductList(JSONObject json) {

		ProductListView productView = null;
		if (json != null) {
			productView = new ProductListView();
			productView.setTotal(json.optInt("total", 0));
			productView.setPageCount(json.optInt("pageCount", 0));
			JSONArray jsonData = json.optJSONArray("data");
			List<ProductItem> listViewDatas = parseJSONArray(jsonData);
			productView.setListViewDatas(listViewDatas);
		}
		return productView;
	}

	private List<ProductItem> parseJSONArray(JSONArray jsonArray) {
		if (jsonArray != null) {
			int length = jsonArray.length();
			List<ProductItem> list = new ArrayList<ProductItem>();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				ProductItem productItem = new ProductItem();
				if (jsonObject.optInt("is-ultrabook") == 0) {
					productItem.setUltrabook(false);
				} else {
					productItem.setUltrabook(true);
				}
				productItem.setId(jsonObject.optInt("id"));
				productItem.setHotNew(jsonObject.optInt("hotNew"));
				productItem.setIdxPic(jsonObject.optString("idxPic"));
				List<String> items = new ArrayList<String>();
				JSONArray jsonArray2 = jsonObject.optJSONArray("items");
				if (jsonArray2 != null) {
					if (jsonArray2.length() != 0) {
						// items is a flat name/value sequence read two at a time, and at most
						// three pairs are kept. For example, ["CPU","i5","RAM","8G"] becomes
						// "CPU:i5" and "RAM:8G".
						for (int j = 0; j < jsonArray2.length(); j++, j++) {
							String string = jsonArray2.optString(j) + ":"
									+ jsonArray2.optString(j + 1);
							items.add(string);
							if (items.size() == 3) {
								break;
							}
						}
						productItem.setItems(items);
					}
				}
				productItem.setNoPriceMsg(jsonObject.optString("noPriceMsg"));
				productItem.setPrice(jsonObject.optDouble("price"));
				productItem.setShortName(jsonObject.optString("shortName"));
				productItem.setUrl(jsonObject.optString("url"));
				list.add(productItem);
			}
			return list;
		} else {
			return null;
		}
	}

	// 处理新闻列表JSon
	public ArticleInfomation handleJson(JSONObject jsonObject,
			ArticleInfomation articleInfomation,
			List<ListItemInfo> listItemInfoList) {
		if (jsonObject == null) {
			return null;
		}
		articleInfomation = new ArticleInfomation();
		articleInfomation.setTotal(jsonObject.optString("total"));
		articleInfomation.setPageCount(jsonObject.optString("pageCount"));
		articleInfomation.setPageNo(jsonObject.optString("pageNo"));
		articleInfomation.setPageSize(jsonObject.optString("pageSize"));
		articleInfomation.setProductId(jsonObject.optString("productId"));

		JSONArray jsonArray = jsonObject.optJSONArray("articleList");
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject articleObject = (JSONObject) jsonArray.opt(i);
				handleJsonListItem(articleObject, listItemInfoList);
			}
		}
		articleInfomation.setListItemInfo(listItemInfoList);

		return articleInfomation;
	}

	private List<ListItemInfo> handleJsonListItem(
			JSONObject articleObject, List<ListItemInfo> listItemInfoList) {
		if (articleObject == null) {
			return null;
		}
		if (listItemInfoList == null) {
			listItemInfoList = new ArrayList<ListItemInfo>();
		}

		ListItemInfo listItemInfo = new ListItemInfo();
		listItemInfo.setChannel(articleObject.optString("channel"));
		listItemInfo.setId(articleObject.optString("id"));
		listItemInfo.setImage(articleObject.optString("image"));
		listItemInfo.setTitle(articleObject.optString("title"));
		listItemInfoList.add(listItemInfo);

		return listItemInfoList;
	}

	/**
	 * Replaces the static imgUrlsMap with a new array keyed by each item's index in "data". The
	 * array is empty when "data" is missing.
	 */
	public SparseArray<ImgUrls> getImages(JSONObject objectJson) {

		JSONArray array = objectJson.optJSONArray("data");
		imgUrlsMap = new SparseArray<ImgUrls>();
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				getSmallPathAndBigPath(array.optJSONObject(i), i);
			}
		}
		return imgUrlsMap;
	}

	private void getSmallPathAndBigPath(JSONObject object, int position) {
		ImgUrls imgUrls = new ImgUrls();
		imgUrls.setBigPath(object.optString("bigPath"));
		imgUrls.setSmallPath(object.optString("smallPath"));
		imgUrlsMap.put(position, imgUrls);
	}

	/**
	 * Re-reads and re-parses menu.config on every call, which also replaces littleItemMenuList.
	 */
	public List<ProductMenu> getMenuList(Context context) {
		initMenu(context);
		return menuList;
	}

	/** 处理热点搜索关建词 **/
	public ArrayList<HotspotBean> productCategoryGetHotSpotBeans(
			JSONObject jsonObject) {
		ArrayList<HotspotBean> hotspotBeans = new ArrayList<HotspotBean>();

		JSONArray jsonArray = jsonObject.optJSONArray("words");
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject hotspotObject = (JSONObject) jsonArray.opt(i);
				HotspotBean hotspotBean = handleJSONObject(hotspotObject);
				hotspotBeans.add(hotspotBean);
			}
		}

		return hotspotBeans;
	}

	private HotspotBean handleJSONObject(JSONObject hotspotObject) {
		HotspotBean hotspotBean = new HotspotBean();
		hotspotBean.setTittle(hotspotObject.optString("name"));
		return hotspotBean;
	}

	public class HotspotBean {
		String tittle;

		public String getTittle() {
			return tittle;
		}

		public void setTittle(String tittle) {
			this.tittle = tittle;
		}
	}

	/**
	 * Reads the keyword, total, and "types" into the bean. Entries of "types" that are not JSON
	 * objects are skipped, and the type list is left unset when "types" is absent.
	 */
	public BrandClassifyBean getBrandClassifyInfo(JSONObject jsonObject) {
		BrandClassifyBean brandClassifyBean = new BrandClassifyBean();
		brandClassifyBean.setBrand(jsonObject.optString("kw"));
		brandClassifyBean.setTotalCount(jsonObject.optInt("total"));
		List<TypeInfoBean> brandClassifyInfoBeans = null;
		JSONArray jsonArray = jsonObject.optJSONArray("types");
		if (jsonArray != null) {
			brandClassifyInfoBeans = handleBrandClassifyJSONArrayInfo(jsonArray);
		}
		if (brandClassifyInfoBeans != null) {
			brandClassifyBean.setInfoBeans(brandClassifyInfoBeans);
		}
		return brandClassifyBean;
	}

	private List<TypeInfoBean> handleBrandClassifyJSONArrayInfo(
			JSONArray jsonArray) {
		List<TypeInfoBean> brandClassifyInfoBeans = new ArrayList<TypeInfoBean>();
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject infoJsonObject = jsonArray.optJSONObject(i);
			if (infoJsonObject != null) {
				TypeInfoBean brandClassifyInfoBean = getBrandClassifyJSONArrayInfo(infoJsonObject);
				brandClassifyInfoBeans.add(brandClassifyInfoBean);
			}
		}
		return brandClassifyInfoBeans;
	}

	private TypeInfoBean getBrandClassifyJSONArrayInfo(
			JSONObject infoJsonObject) {
		TypeInfoBean brandClassifyInfoBean = new TypeInfoBean();
		brandClassifyInfoBean.setName(infoJsonObject.optString("name"));
		brandClassifyInfoBean.setNum(infoJsonObject.optInt("num"));
		brandClassifyInfoBean.setSid(infoJsonObject.optString("sid"));
		return brandClassifyInfoBean;
	}

	/**
	 * Fills "left" first. With one entry, it refills "left" if only "right" remains and otherwise
	 * adds "right". A call with two products already stored changes nothing.
	 */
	public void addVsProduct(VSProduct object) {
		if (vsProductMap == null) {
			vsProductMap = new HashMap<String, VSProduct>();
		}
		if (vsProductMap.size() == 0) {
			vsProductMap.put("left", object);
		} else if (vsProductMap.size() == 1) {
			if (vsProductMap.get("left") == null) {
				vsProductMap.put("left", object);
			} else {
				vsProductMap.put("right", object);
			}
		}
	}

	/**
	 * position is the slot key, "left" or "right".
	 */
	public void cancelProduct(String position) {
		vsProductMap.remove(position);
	}

	/**
	 * Reports whether any stored product has a non-null id equal to object's id.
	 */
	public boolean isVSProductAdded(VSProduct object) {
		if (vsProductMap != null && object != null) {
			if (vsProductMap.size() >= 0) {
				for (String key : vsProductMap.keySet()) {
					VSProduct productObject = vsProductMap.get(key);
					if (productObject != null && productObject.getId() != null) {
						if (productObject.getId().equals(object.getId())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public Map<String, VSProduct> getVsProduct() {
		return vsProductMap;
	}

	/** 发评论 **/
	public void postNewCommentScore(final String productId,
			final String Score, final String title, final String summary,
			String SessionId, final PostResultListener postListener) {

		AsyncHttpClient httpClient = AsyncHttpClient.getHttpClientInstance();
		httpClient.setTimeout(1000 * 20);
		Map headers = new HashMap();
		headers.put("Cookie", "common_session_id=" + SessionId);

		RequestParams params = new RequestParams();
		params.put("productId", productId);
		params.put("score", Score);
		params.put("title", title);
		params.put("advantage", "暂无");
		params.put("deficiency", "暂无");
		params.put("summary", summary);
		httpClient.post(
				"http://api.example/v3/product/post_comment/?method=addMobile",
				headers, params, null, new JsonHttpResponseHandler() {

					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						postListener.onFail(arg1);
					}

					public void onSuccess(int arg0, JSONObject result) {
						super.onSuccess(arg0, result);
						// Success needs stats equal to "ok"; every other reply, including a null
						// body, goes to onFail with the msg field, or with null when there is no
						// body.
						if (result != null
								&& result.optString("stats").equals("ok")) {
							postListener
									.onSuccess(result.optString("msg"));
						} else {
							postListener.onFail(result != null ? result
									.optString("msg") : null);
						}

					}

				});
	}

	public interface PostResultListener {
		void onSuccess(String msg);
		void onFail(String msg);
	}
}
