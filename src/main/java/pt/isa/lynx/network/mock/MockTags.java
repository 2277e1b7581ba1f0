package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.Tag;

/**
 * Class to populate Tags (used for testing purposes).
 *
 */
public abstract class MockTags {

    /**
     * Returns a list of dummy mock tags given their ids.
     *
     * @param tagIds the list of ids.
     * @return the list of dummy mock tags.
     */
    public static List<Tag> getDummyTags(List<Integer> tagIds) {
        // A null or empty input returns null. Ids without a case are dropped, so an input of only
        // unknown ids yields an empty list.
        if(tagIds == null || tagIds.isEmpty()) {
            return null;
        }
        List<Tag> mockTags = new ArrayList<>();
        // A null element throws NullPointerException on unboxing. Duplicates stay as separate
        // entries in input order.
        for(final int tagId: tagIds) {
            Tag tag = MockTags.getDummyTag(tagId);
            if(tag != null) {
                mockTags.add(tag);
            }
        }
        return mockTags;
    }

    /**
     * Returns a dummy tag.
     *
     * @param id the unique tag id.
     * @return the tag.
     */
    public static Tag getDummyTag(int id) {
        // All three tags share measurement point 1, sensor type 1, tag type 18 and input type 1.
        // The third argument is 1 for tags 1 and 3 but 2 for tag 2, so it does not always equal
        // the id. Any id other than 1 to 3 returns null.
        switch (id) {
            case 1:
                return new Tag(
                    1,
                    1,
                    1,
                    MockMeasurementPoints.getDummyMeasurementPoint(1),
                    "tag 1",
                    MockSensorTypes.getDummySensorType(1),
                    MockTagTypes.getDummyTagType(18),
                    MockInputTypes.getDummyInputType(1),
                    ""
                );
            case 2:
                return new Tag(
                    2,
                    2,
                    2,
                    MockMeasurementPoints.getDummyMeasurementPoint(1),
                    "tag 2",
                    MockSensorTypes.getDummySensorType(1),
                    MockTagTypes.getDummyTagType(18),
                    MockInputTypes.getDummyInputType(1),
                    ""
                );
            case 3:
                return new Tag(
                    3,
                    3,
                    1,
                    MockMeasurementPoints.getDummyMeasurementPoint(1),
                    "tag 3",
                    MockSensorTypes.getDummySensorType(1),
                    MockTagTypes.getDummyTagType(18),
                    MockInputTypes.getDummyInputType(1),
                    ""
                );
            default:
                return null;
        }
    }

    /**
     * Returns a list of dummy tags with low information given their ids.
     *
     * @param tagIds the list of ids.
     * @return the list of dummy tags with low information.
     */
    public static List<Tag> getDummyTagsLowInformation(List<Integer> tagIds) {
        // Input handling matches getDummyTags: null or empty gives null, and unknown ids are
        // dropped.
        if(tagIds == null || tagIds.isEmpty()) {
            return null;
        }
        List<Tag> mockTags = new ArrayList<>();
        for(final int tagId: tagIds) {
            Tag tag = MockTags.getDummyTagLowInformation(tagId);
            if(tag != null) {
                mockTags.add(tag);
            }
        }
        return mockTags;
    }

    /**
     * Returns a dummy tag with low information.
     *
     * @param id the unique tag id.
     * @return the tag.
     */
    public static Tag getDummyTagLowInformation(int id) {
        // These tags use the one-argument Tag constructor and carry none of the related objects
        // that getDummyTag fills in.
        switch (id) {
            case 1:
                return new Tag(1);
            case 2:
                return new Tag(2);
            case 3:
                return new Tag(3);
            default:
                return null;
        }
    }
}
