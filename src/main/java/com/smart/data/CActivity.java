/*
 * Wraps an activity type and maps each type to a title string resource, an icon drawable resource
 * and a left-panel support module. The three mappers are static switches on the type. Each sends
 * Other, and any type it does not list, to an empty or OTHER fallback. valueOf turns a stored
 * integer back into a type by its position in the declaration order.
 */
package com.smart.data;

import com.smart.church.R;
import com.smart.ui.custom.UILeftPanel;

public class CActivity {
    private ActivityType mActivityType;

    public CActivity(ActivityType activityType) {
        mActivityType = activityType;
    }

    public ActivityType getActivityType() {
        return mActivityType;
    }

    public void setActivityType(ActivityType activityType) {
        mActivityType = activityType;
    }

    /**
     * Declaration order matters here: valueOf indexes values(), so reordering or inserting
     * constants changes which type a stored integer resolves to.
     */
    public static enum ActivityType {
        ChurchWall, Post, Events, ChurchFollowers, ChurchProfile, Give, Media, Other;

        /**
         * Switching on a null type throws NullPointerException; every named type except Other gets
         * its own title string.
         */
        public static int titleResOf(ActivityType activityType){
            int result = 0;
            switch (activityType){
                case ChurchWall:
                    result = R.string.church_wall;
                    break;

                case Events:
                    result = R.string.events;
                    break;

                case ChurchFollowers:
                    result = R.string.church_followers;
                    break;

                case ChurchProfile:
                    result = R.string.church_profile;
                    break;

                case Post:
                    result =R.string.post;
                    break;

                case Give:
                    result = R.string.give;
                    break;

                case Media:
                    result = R.string.media;
                    break;

                case Other:
                default:
                    result = R.string.empty;
            }
            return result;
        }

        /**
         * Post has no case here, so it falls through to default and gets R.drawable.empty, the
         * same as Other.
         */
        public static int iconResOf(ActivityType activityType) {
            int result = 0;
            switch (activityType) {
                case ChurchWall:
                    result = R.drawable.ic_church_wall;
                    break;

                case Events:
                    result = R.drawable.ic_events;
                    break;

                case ChurchFollowers:
                    result = R.drawable.ic_church_followers;
                    break;

                case ChurchProfile:
                    result = R.drawable.ic_church_profile;
                    break;

                case Give:
                    result = R.drawable.ic_give;
                    break;

                case Media:
                    result = R.drawable.ic_media;
                    break;

                case Other:
                default:
                    result = R.drawable.empty;
            }

            return result;
        }

        /**
         * Post also falls to default here and maps to SupportModule.OTHER, while Give maps to
         * NEED.
         */
        public static UILeftPanel.SupportModule supportModuleOf(ActivityType activityType) {
            UILeftPanel.SupportModule result = null;
            switch (activityType) {
                case ChurchWall:
                    result = UILeftPanel.SupportModule.WALL;
                    break;

                case Events:
                    result = UILeftPanel.SupportModule.EVENT;
                    break;

                case ChurchFollowers:
                    result = UILeftPanel.SupportModule.FOLLOWER;
                    break;

                case ChurchProfile:
                    result = UILeftPanel.SupportModule.CHURCH;
                    break;

                case Give:
                    result = UILeftPanel.SupportModule.NEED;
                    break;

                case Media:
                    result = UILeftPanel.SupportModule.MEDIA;
                    break;

                case Other:
                default:
                    result = UILeftPanel.SupportModule.OTHER;
            }

            return result;
        }

        /**
         * Treats value as an ordinal, so valueOf(2) returns Events; -1, or 8 (one past the eight
         * constants), returns Other instead of throwing.
         */
        public static ActivityType valueOf(int value) {
            ActivityType result = Other;

            ActivityType[] activityTypes = ActivityType.values();
            if (value >= 0 && value < activityTypes.length) {
                result = activityTypes[value];
            }

            return result;
        }
    }
}
