/*
 * Mutable holder for one pending task whose twenty-three String fields are filled through setters
 * and copied to and from a Parcel. writeToParcel and the Parcel constructor handle the fields in
 * one fixed order, and CREATOR lets Android rebuild the object when it is read back from an
 * Intent. Adding or removing a field means changing the declaration and both Parcel methods, at
 * the same position in each.
 */
package dravanix.godotask.com.driverapp.gettersetters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One task of the pending list. It travels to EditTask as the "jobs" extra, so it is Parcelable.
 */
public class MyPendingJobsGetterSetter implements Parcelable {
	/**
	 * Every value, including coordinates, amounts and dates, is a String, so all of them travel
	 * through writeString and readString and any may be null.
	 */
	private String order_no, id, destination, building, floor, flatno, job, status, phoneno, lat, lon, time, shipmentid, purposeOfVisit, file, lastdelvdate, remark, cust_name, email, customerID, visitPurposeID, paymentMethod, orderAmount;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getFlatno() {
		return flatno;
	}

	public void setFlatno(String flatno) {
		this.flatno = flatno;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShipmentid() {
		return shipmentid;
	}

	public void setShipmentid(String shipmentid) {
		this.shipmentid = shipmentid;
	}

	public String getPurposeOfVisit() {
		return purposeOfVisit;
	}

	public void setPurposeOfVisit(String purposeOfVisit) {
		this.purposeOfVisit = purposeOfVisit;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getLastdelvdate() {
		return lastdelvdate;
	}

	public void setLastdelvdate(String lastdelvdate) {
		this.lastdelvdate = lastdelvdate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCust_name() {
		return cust_name;
	}

	public void setCust_name(String cust_name) {
		this.cust_name = cust_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getVisitPurposeID() {
		return visitPurposeID;
	}

	public void setVisitPurposeID(String visitPurposeID) {
		this.visitPurposeID = visitPurposeID;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	/**
	 * Needed alongside the Parcel constructor: it creates a task with every field null, to be
	 * filled by setters.
	 */
	public MyPendingJobsGetterSetter() {
	}

	/**
	 * Reads must follow writeToParcel exactly, since a Parcel carries no field names; swapping the
	 * reads of lat and lon would silently put the longitude in lat. A null written by writeString
	 * reads back as null.
	 */
	protected MyPendingJobsGetterSetter(Parcel in) {
		order_no = in.readString();
		id = in.readString();
		destination = in.readString();
		building = in.readString();
		floor = in.readString();
		flatno = in.readString();
		job = in.readString();
		status = in.readString();
		phoneno = in.readString();
		lat = in.readString();
		lon = in.readString();
		time = in.readString();
		shipmentid = in.readString();
		purposeOfVisit = in.readString();
		file = in.readString();
		lastdelvdate = in.readString();
		remark = in.readString();
		cust_name = in.readString();
		email = in.readString();
		customerID = in.readString();
		visitPurposeID = in.readString();
		paymentMethod = in.readString();
		orderAmount = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format the Parcel constructor expects: order_no first,
		// orderAmount last. flags is not used, since only strings are written.
		dest.writeString(order_no);
		dest.writeString(id);
		dest.writeString(destination);
		dest.writeString(building);
		dest.writeString(floor);
		dest.writeString(flatno);
		dest.writeString(job);
		dest.writeString(status);
		dest.writeString(phoneno);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(time);
		dest.writeString(shipmentid);
		dest.writeString(purposeOfVisit);
		dest.writeString(file);
		dest.writeString(lastdelvdate);
		dest.writeString(remark);
		dest.writeString(cust_name);
		dest.writeString(email);
		dest.writeString(customerID);
		dest.writeString(visitPurposeID);
		dest.writeString(paymentMethod);
		dest.writeString(orderAmount);
	}

	@Override
	public int describeContents() {
		// 0 means the object holds no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this public static field named CREATOR when unparceling, so the name and
	 * modifiers must stay as they are.
	 */
	public static final Creator<MyPendingJobsGetterSetter> CREATOR = new Creator<MyPendingJobsGetterSetter>() {
		@Override
		public MyPendingJobsGetterSetter createFromParcel(Parcel in) {
			// Delegates to the protected constructor, which reads the fields in order.
			return new MyPendingJobsGetterSetter(in);
		}

		@Override
		public MyPendingJobsGetterSetter[] newArray(int size) {
			// Returns an array of nulls for Parcel's typed-array reads.
			return new MyPendingJobsGetterSetter[size];
		}
	};
}
