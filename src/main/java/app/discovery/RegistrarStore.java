/*
 * Keeps two matching maps between string ids and Service objects. associateExporter records a
 * Service's id list and points each id at that Service, and removeExporter undoes this for the ids
 * that still point at it. getInstance lazily creates one shared store, although the public
 * constructor also allows separate ones.
 */
package app.discovery;

import app.util.Logger;
import discovery.rpc.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrarStore {
    private static RegistrarStore instance = null;
    private Map<String, Service> exporters;
    private Map<Service, List<String>> pvidsByExtractors;

    public static RegistrarStore getInstance () {
        if (instance == null) {
            instance = new RegistrarStore();
        }
        return instance;
    }

    public RegistrarStore(){
        exporters = new HashMap<String, Service>();
        pvidsByExtractors = new HashMap<Service, List<String>>();
    }

    public Service getExporterFor(String pvid) {
        Logger.logWarn("RegistrarStore", "getDataExporterFor :" + pvid + ": exporter :" + exporters.get(pvid));
        return exporters.get(pvid);
    }

    /**
     * The exporter must have been associated before, because its id list is looked up and iterated
     * directly. Only ids that still map to this exporter are cleared, so an id taken over by
     * another Service keeps that mapping.
     */
    public void removeExporter(Service exporter) {
        Logger.logWarn("RegistrarStore", "removeDataExporter :" + exporter);
            List<String> pvids = pvidsByExtractors.get(exporter);
            // remove all data providers mapped to this exporter
            for (String pvid : pvids) {
                if (exporter.equals(exporters.get(pvid))) {
                    exporters.remove(pvid);
                }
            }
            pvidsByExtractors.remove(exporter);
    }

    /**
     * The given list object itself is stored, not a copy, so later changes to it alter what
     * removeExporter clears.
     */
    public void associateExporter(Service ds, List<String> pvids) {
        Logger.logWarn("RegistrarStore", "Associate data exporter :" + ds);
        if (pvids == null || ds == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        // Associating again replaces the old list: old ids still pointing at ds are cleared, then
        // the new ids are mapped. Example: with [a, b] before and [b, c] now, a is removed and b
        // and c map to ds. An id held by another Service is taken over.
        List<String> previous = pvidsByExtractors.put(ds, pvids);
        if (previous != null) {
            for (String pvid : previous) {
                if (ds.equals(exporters.get(pvid))) {
                    exporters.remove(pvid);
                }
            }
        }
        // associate each data provider with this exporter
        for (String pvid : pvids) {
            Logger.logWarn("RegistrarStore", "Adding data provider :" + pvid);
            exporters.put(pvid, ds);
        }
    }
}
