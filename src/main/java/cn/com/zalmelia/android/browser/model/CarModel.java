/*
 * Holds one car model's catalogue and ownership data as plain string, int and list fields, with no
 * parsing or validation. Most setters return the same instance so calls can be chained, but the
 * seven setters from setBuyPlace to setCreateTime return void. A static nested item type carries
 * an id and title pair for each entry in the model list.
 */
package cn.com.zalmelia.android.browser.model;

import java.util.ArrayList;

public class CarModel {
	private String id;
	/**
	 * Prices are kept as text exactly as given; nothing here converts or compares them as numbers.
	 */
	private String price;
	private String kind;
	/**
	 * Only ups and downs start at 0; every other field stays null until its setter runs, so
	 * callers of the getters must allow for null.
	 */
	private int ups = 0;
	private int downs = 0;
	private String bbsId;
	private String brand;
	private String budgetPrice;
	private String logo;
	private String manufacture;
	private String minPrice;
	private String modelName;
	private String photoTotal;
	private String priceRange;
	private String productYear;
	private String serialGroup;
	private String serialId;
	private String shortName;
	private String state;
	private String brandId;
	/**
	 * Stored by reference: the list passed to setModelList is the same object getModelList
	 * returns, so changes made through either are seen by both.
	 */
	private ArrayList<CarModelItem> modelList;
    private String accountId;
    private String carModelId;
    private String updateTime;
    private String createTime;
    private String buyPlaceId;
    private String buyPlace;
    private String driveStatus;
    /**
     * The setters in this group return void, unlike the ones further down, so they cannot sit
     * inside a chain such as new CarModel().setId(a).setBrand(b) and must be called as separate
     * statements.
     */
    public String getBuyPlace() {
        return buyPlace;
    }

    public void setBuyPlace(String buyPlace) {
        this.buyPlace = buyPlace;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBuyPlaceId() {
        return buyPlaceId;
    }

    public void setBuyPlaceId(String buyPlaceId) {
        this.buyPlaceId = buyPlaceId;
    }

    public String getDriveStatus() {
        return driveStatus;
    }

    public void setDriveStatus(String driveStatus) {
        this.driveStatus = driveStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {

		return id;
	}

	/**
	 * Returns this so setters can be chained, e.g. new
	 * CarModel().setId("1").setBrand("x").setUps(3) yields one object with all three fields set.
	 */
	public CarModel setId(String id) {
		this.id = id;
		return this;
	}

	public String getPrice() {
		return price;
	}

	public CarModel setPrice(String price) {
		this.price = price;
		return this;
	}

	public String getKind() {
		return kind;
	}

	public CarModel setKind(String kind) {
		this.kind = kind;
		return this;
	}

	public int getUps() {
		return ups;
	}

	/**
	 * No range check: negative counts are stored as given.
	 */
	public CarModel setUps(int ups) {
		this.ups = ups;
		return this;
	}

	public int getDowns() {
		return downs;
	}

	public CarModel setDowns(int downs) {
		this.downs = downs;
		return this;
	}

	public String getBbsId() {
		return bbsId;
	}

	public CarModel setBbsId(String bbsId) {
		this.bbsId = bbsId;
		return this;
	}

	public String getBrand() {
		return brand;
	}

	public CarModel setBrand(String brand) {
		this.brand = brand;
		return this;
	}

	public String getBudgetPrice() {
		return budgetPrice;
	}

	public CarModel setBudgetPrice(String budgetPrice) {
		this.budgetPrice = budgetPrice;
		return this;
	}

	public String getLogo() {
		return logo;
	}

	public CarModel setLogo(String logo) {
		this.logo = logo;
		return this;
	}

	public String getManufacture() {
		return manufacture;
	}

	public CarModel setManufacture(String manufacture) {
		this.manufacture = manufacture;
		return this;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public CarModel setMinPrice(String minPrice) {
		this.minPrice = minPrice;
		return this;
	}

	public String getModelName() {
		return modelName;
	}

	public CarModel setModelName(String modelName) {
		this.modelName = modelName;
		return this;
	}

	public String getPhotoTotal() {
		return photoTotal;
	}

	public CarModel setPhotoTotal(String photoTotal) {
		this.photoTotal = photoTotal;
		return this;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public CarModel setPriceRange(String priceRange) {
		this.priceRange = priceRange;
		return this;
	}

	public String getProductYear() {
		return productYear;
	}

	public CarModel setProductYear(String productYear) {
		this.productYear = productYear;
		return this;
	}

	public String getSerialGroup() {
		return serialGroup;
	}

	public CarModel setSerialGroup(String serialGroup) {
		this.serialGroup = serialGroup;
		return this;
	}

	public String getSerialId() {
		return serialId;
	}

	public CarModel setSerialId(String serialId) {
		this.serialId = serialId;
		return this;
	}

	public String getShortName() {
		return shortName;
	}

	public CarModel setShortName(String shortName) {
		this.shortName = shortName;
		return this;
	}

	public String getState() {
		return state;
	}

	public CarModel setState(String state) {
		this.state = state;
		return this;
	}

	public String getBrandId() {
		return brandId;
	}

	public CarModel setBrandId(String brandId) {
		this.brandId = brandId;
		return this;
	}

	public ArrayList<CarModelItem> getModelList() {
		return modelList;
	}

	public CarModel setModelList(ArrayList<CarModelItem> modelList) {
		this.modelList = modelList;
		return this;
	}

	/**
	 * Being static, an item can be built without a CarModel, e.g. new
	 * CarModel.CarModelItem().setId(a).setTitle(b), since its setters also return this.
	 */
	public static class CarModelItem {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public CarModelItem setId(String id) {
			this.id = id;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public CarModelItem setTitle(String title) {
			this.title = title;
			return this;
		}

	}
}
