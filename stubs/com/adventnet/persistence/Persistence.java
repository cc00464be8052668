// Stand-in for the product framework's Persistence bean, written for this module; it works on the
// store in DataAccess.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

public class Persistence {

    public void add(DataObject data) throws DataAccessException {
        DataAccess.add(data);
    }

    /** "Schedule_Pers": the matching Schedule rows with every row that holds their SCHEDULE_ID. */
    public DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException {
        if (!"Schedule_Pers".equals(personality)) {
            throw new DataAccessException("Unknown personality " + personality);
        }
        Object[] scheduleIds = DataAccess.get(criteria).getRows("Schedule").stream().map(row -> row.get(1)).toArray();
        return DataAccess.get(new Criteria(new Column(null, "SCHEDULE_ID"), scheduleIds, 8));
    }
}
