package de.jallefen.module.deviceserver.transmission.extended;

import de.jallefen.module.deviceserver.transmission.FTransmission;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's position history: one part per decoded history record, in the order of the records.
 */
public class FHistoryTransmission extends FTransmission {

    private final List<FHistoryTransmissionPart> mTransmissionParts = new ArrayList<>();

    /**
     * @return a new empty part, already added to this transmission
     */
    public FHistoryTransmissionPart createTransmissionPart() {
        FHistoryTransmissionPart tPart = new FHistoryTransmissionPart();
        // The part is added before it is filled, so a caller that stops half way leaves an
        // incomplete part in the list.
        mTransmissionParts.add(tPart);
        return tPart;
    }

    public List<FHistoryTransmissionPart> getTransmissionParts() {
        // This is the live list, not a copy.
        return mTransmissionParts;
    }
}
