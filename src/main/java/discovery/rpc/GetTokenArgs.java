/*
 * Carries the three getToken arguments across an o.a.b.n.i_2 protocol. read assigns
 * serviceDescription from field 1, authenticator from field 2 and useManualApproval from field 4,
 * each only when field.a matches the byte given in that field's descriptor. write sends the two
 * objects only when they are non-null but always sends the boolean.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * getToken_args
 */
@SuppressWarnings("unused")
public final class GetTokenArgs implements Serializable {
	private static final o.a.b.n.d SERVICE_DESCRIPTION_FIELD_DESC = new o.a.b.n.d("serviceDescription", (byte) 12, (short) 1);
	private static final o.a.b.n.d AUTHENTICATOR_FIELD_DESC = new o.a.b.n.d("authenticator", (byte) 12, (short) 2);
	private static final o.a.b.n.d USE_MANUAL_APPROVAL_FIELD_DESC = new o.a.b.n.d("useManualApproval", (byte) 2, (short) 4);
	/**
	 * issetBitfield[0] records whether useManualApproval has been given: it is true after the
	 * three-argument constructor or after read takes field 4, and false after the no-argument
	 * constructor.
	 */
	private boolean[] issetBitfield = new boolean[1];

	public Service serviceDescription;
	public Device authenticator;
	public boolean useManualApproval;

	public GetTokenArgs() {
	}

	public GetTokenArgs(Service serviceDescription, Device authenticator, boolean useManualApproval) {
		this.serviceDescription = serviceDescription;
		this.authenticator = authenticator;
		this.useManualApproval = useManualApproval;
		issetBitfield[0] = true;
	}

	public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
		iprot.t();
		while (true) {
			o.a.b.n.d field = iprot.f();
			if (field.a == 0) {
				break;
			}
			// There is no case for field 3, so an incoming field 3 reaches the default branch and
			// is skipped like any unknown field.
			switch (field.b) {
				case 1:
					if (field.a == 12) {
						this.serviceDescription = new Service();
						this.serviceDescription.read(iprot);
					} else {
						o.a.b.n.l_2.a(iprot, field.a);
					}
					break;
				case 2:
					if (field.a == 12) {
						this.authenticator = new Device();
						this.authenticator.read(iprot);
					} else {
						o.a.b.n.l_2.a(iprot, field.a);
					}
					break;
				case 4:
					if (field.a == 2) {
						this.useManualApproval = iprot.c();
						issetBitfield[0] = true;
					} else {
						o.a.b.n.l_2.a(iprot, field.a);
					}
					break;
				default:
					o.a.b.n.l_2.a(iprot, field.a);
					break;
			}
			iprot.g();
		}
		iprot.u();
	}

	public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("getToken_args");
		oprot.a(struct);
		if (this.serviceDescription != null) {
			oprot.a(SERVICE_DESCRIPTION_FIELD_DESC);
			this.serviceDescription.write(oprot);
			oprot.v();
		}
		if (this.authenticator != null) {
			oprot.a(AUTHENTICATOR_FIELD_DESC);
			this.authenticator.write(oprot);
			oprot.v();
		}
		// The boolean is written even when issetBitfield[0] is false, so an object from the
		// no-argument constructor sends false.
		oprot.a(USE_MANUAL_APPROVAL_FIELD_DESC);
		oprot.a(this.useManualApproval);
		oprot.v();
		oprot.w();
		oprot.A();
	}
}
