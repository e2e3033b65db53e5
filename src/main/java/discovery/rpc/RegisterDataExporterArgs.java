/*
 * Carries a Service named dataExporter as field 1 and a list of strings as field 2 of
 * registerDataExporter_args. read builds a new Service that parses itself. For the list, it reads
 * a header whose count sizes a new ArrayList, then reads that many strings. write emits a header
 * with element type 11 and the list size, then each string in iteration order.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RegisterDataExporterArgs implements Serializable {
   private static final o.a.b.n.d dataExporterField = new o.a.b.n.d("dataExporter", (byte)12, (short)1);
   private static final o.a.b.n.d supportedServicesField = new o.a.b.n.d("supportedServices", (byte)15, (short)2);
   public Service dataExporter;
   public List<String> supportedServices;

   public RegisterDataExporterArgs() {
   }

   public RegisterDataExporterArgs(Service dataExporter, List<String> supportedServices) {
      this();
      this.dataExporter = dataExporter;
      this.supportedServices = supportedServices;
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 12) {
                  this.dataExporter = new Service();
                  this.dataExporter.a(_iprot);
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 2:
               if (_field.a == 15) {
                  o.a.b.n.f list = _iprot.k();
                  // The header's count both presizes the list and bounds the loop. A count of 3
                  // reads exactly three strings, and a count of 0 yields an empty list, not null.
                  this.supportedServices = new ArrayList<>(list.b);

                  for(int i = 0; i < list.b; ++i) {
                     String element = _iprot.s();
                     this.supportedServices.add(element);
                  }

                  _iprot.l();
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            default:
               o.a.b.n.l_2.a(_iprot, _field.a);
         }
      }

      _iprot.u();
   }

   public void write(o.a.b.n.i_2 _oprot) throws o.a.b.h_2 {
      _oprot.a(new o.a.b.n.n_2("registerDataExporter_args"));
      if (this.dataExporter != null) {
         _oprot.a(dataExporterField);
         this.dataExporter.b(_oprot);
         _oprot.v();
      }

      // A null list is omitted, while an empty list is written as a header of size 0. Reading
      // these back gives null and an empty list respectively.
      if (this.supportedServices != null) {
         _oprot.a(supportedServicesField);
         // list of strings (element type 11)
         _oprot.a(new o.a.b.n.f((byte)11, this.supportedServices.size()));
         Iterator<String> iterator = this.supportedServices.iterator();

         while(iterator.hasNext()) {
            String element = iterator.next();
            _oprot.a(element);
         }

         _oprot.x();
         _oprot.v();
      }

      _oprot.w();
      _oprot.A();
   }
}
