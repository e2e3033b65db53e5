/*
 * Dispatches addServiceFilter, removeServiceFilter and refresh calls from in to a
 * ServiceFilterHandler. Each branch first reads its args struct and calls in.p(), then invokes the
 * handler. The two filter calls write nothing to out. refresh answers with a type 2 message under
 * the request's sequence id that carries the handler's boolean. Unknown names get a type 3 reply
 * with code 1. An o.a.b.n.j_2 failure gets a type 3 reply with code 7 and returns false.
 */
package discovery.rpc;

/**
 * ServiceFilter processor.
 */
public class ServiceFilterProcessor <I extends ServiceFilterHandler> implements o.a.b.i_2 {

  private ServiceFilterHandler handler;

  public ServiceFilterProcessor(ServiceFilterHandler handler) {
    this.handler = handler;
  }

  @Override
  public boolean a(o.a.b.n.i_2 in, o.a.b.n.i_2 out) throws o.a.b.h_2 {
    return processCall(in, out, null);
  }

  public boolean processCall(o.a.b.n.i_2 in, o.a.b.n.i_2 out, o.a.b.n.h_2 preReadMsg)
      throws o.a.b.h_2 {
    o.a.b.n.h_2 msg = preReadMsg;
    if (preReadMsg == null) {
      msg = in.o();
    }

    int seqId = msg.c;

    try {
      if (msg.a.equals("addServiceFilter")) {
        AddServiceFilterArgs args = new AddServiceFilterArgs();
        args.read(in);
        in.p();

        // one-way call: no reply is written
        handler.addServiceFilter(args.filter, args.callback);
        return true;
      }

      if (msg.a.equals("removeServiceFilter")) {
        SubscribeParams args = new SubscribeParams();
        args.read(in);
        in.p();

        // one-way call: no reply is written
        handler.removeServiceFilter(args.filter, args.callback);
        return true;
      }

      if (msg.a.equals("refresh")) {
        SubscribeArgs args = new SubscribeArgs();
        args.read(in);
        in.p();

        RefreshResult result = new RefreshResult();
        result.success = handler.refresh(args.filter, args.callback);
        // success is a primitive boolean, so successSet[0] is what marks it as holding a value,
        // even when that value is false.
        result.successSet[0] = true;

        out.a(new o.a.b.n.h_2("refresh", (byte) 2, seqId));

        result.write(out);
        out.z();
        out.a().b();
        return true;
      }

      // unknown method: skip its arguments and reply with an exception
      o.a.b.n.l_2.a(in, (byte) 12);
      in.p();

      o.a.b.c x = new o.a.b.c(1, "Invalid method name: '" + msg.a +
              "'");
      out.a(new o.a.b.n.h_2(msg.a, (byte) 3, msg.c));
      x.a(out);
      out.z();
      out.a().b();
      return true;
    } catch (o.a.b.n.j_2 e) {
      in.p();

      o.a.b.c x = new o.a.b.c(7, e.getMessage());
      out.a(new o.a.b.n.h_2(msg.a, (byte) 3, seqId));
      x.a(out);
      out.z();
      out.a().b();
      return false;
    }
  }

}
