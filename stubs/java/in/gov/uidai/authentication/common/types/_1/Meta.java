/* Stand-in for the identity-number authentication SDK (a sign-in service, not available here): the device metadata of a request. */
package in.gov.uidai.authentication.common.types._1;

public class Meta {
	private String fdc;
	private String idc;
	private String pip;
	private LocationType lot;
	private String lov;
	private String udc;

	public void setFdc(String fdc) {
		this.fdc = fdc;
	}

	public void setIdc(String idc) {
		this.idc = idc;
	}

	public void setPip(String pip) {
		this.pip = pip;
	}

	public void setLot(LocationType lot) {
		this.lot = lot;
	}

	public void setLov(String lov) {
		this.lov = lov;
	}

	public void setUdc(String udc) {
		this.udc = udc;
	}
}
