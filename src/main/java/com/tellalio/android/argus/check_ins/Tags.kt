/*
 * Defines the fixed sets of check-in tags, pairing each constant's server tag with a display
 * caption, both read from string resources through StringProvider. Each server tag is looked up
 * once, when its enum class initializes. Each caption is looked up again on every toString call,
 * so captions follow the current resource configuration while server tags keep whatever was
 * resolved first. Meal tags sit in two separate nested enums, and their companion exposes the
 * server tags of each as fixed lists. AppContextProvider.context must be ready before any of these
 * classes is first touched.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.StringProvider.Companion.getString
import java.util.ArrayList
import java.util.Collections

/**
 * serverTag is the value to compare against tag ids from the server; valueOf matches the constant
 * name instead. values() returns the constants in the order they are written here.
 */
enum class Tags(val serverTag: String) {
    /**
     * Each constant is an anonymous subclass that overrides toString, so string conversion shows
     * the caption rather than the constant name, while name() still gives the constant name.
     */
    BEFORE_ACTIVITY(getString(R.string.server_tag_before_activity)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_before_activity)
        }
    },
    DURING_ACTIVITY(getString(R.string.server_tag_during_activity)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_during_activity)
        }
    },
    AFTER_ACTIVITY(getString(R.string.server_tag_after_activity)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_after_activity)
        }
    },
    /**
     * The constant and its resource names are used as spelled; renaming the constant changes what
     * name() and valueOf use, while serverTag stays tied to the resource.
     */
    PROTEIN_SUPPLIMENT(getString(R.string.server_tag_protein_suppliment)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_protein_suppliment)
        }
    },
    ARGUS_GAIN_MUSCLE(getString(R.string.server_tag_argus_gain_muscle)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_argus_gain_muscle)
        }
    },
    OTHER(getString(R.string.server_tag_other)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_other)
        }
    },
    HOME_TEST(getString(R.string.server_tag_home_test)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_home_test)
        }
    },
    LAB_TEST(getString(R.string.server_tag_lab_test)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_lab_test)
        }
    },
    OUT_OF_BED(getString(R.string.server_tag_out_of_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_out_of_bed)
        }
    },
    BEFORE_BED(getString(R.string.server_tag_before_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_before_bed)
        }
    },
    AFTER_BED(getString(R.string.server_tag_after_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_after_bed)
        }
    },
    /**
     * From here through WINE, the server tags and captions come from the food_ resources rather
     * than the general tag ones.
     */
    FRUITS(getString(R.string.food_server_tag_fruits)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_fruits)
        }
    },
    VEGGIES(getString(R.string.food_server_tag_veggies)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_veggies)
        }
    },
    GRAINS(getString(R.string.food_server_tag_grains)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_grains)
        }
    },
    PROTEIN(getString(R.string.food_server_tag_protein)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_protein)
        }
    },
    OILS(getString(R.string.food_server_tag_oils)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_oils_fats)
        }
    },
    DAIRY(getString(R.string.food_server_tag_dairy)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_dairy)
        }
    },
    SWEETS(getString(R.string.food_server_tag_sweets)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_sweets)
        }
    },
    /**
     * This constant reads the drinks resources for both its server tag and its caption, so code
     * matching by serverTag sees that value, not the constant name.
     */
    WINE(getString(R.string.food_server_tag_drinks)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_drinks)
        }
    },
    /**
     * Adding a constant anywhere shifts the ordinal of every constant after it, which matters to
     * any code that stores or compares ordinals.
     */
    JUST_WOKE_UP(getString(R.string.server_tag_just_woke_up)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_just_woke_up)
        }
    },
    EXERCISING(getString(R.string.server_tag_exercising)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_exercising)
        }
    },
    POST_WORKOUT(getString(R.string.server_tag_post_workout)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_post_workout)
        }
    },
    TIRED(getString(R.string.server_tag_tired)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_tired)
        }
    },
    RESTING(getString(R.string.server_tag_resting)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_resting)
        }
    },
    DURING_NIGHT(getString(R.string.server_tag_during_night)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_during_night)
        }
    },
    HOME(getString(R.string.server_tag_home)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_home)
        }
    },
    WORK(getString(R.string.server_tag_work)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_work)
        }
    },
    TWO_MIN_BEFORE(getString(R.string.server_tag_two_min_before)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_two_min_before)
        }
    },
    TWO_MIN_AFTER(getString(R.string.server_tag_two_min_after)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_two_min_after)
        }
    },
    CAFFEINE(getString(R.string.server_tag_caffeine)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_caffeine)
        }
    },
    ATE_LATE(getString(R.string.server_tag_ate_late)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_ate_late)
        }
    },
    WORKED_OUT(getString(R.string.server_tag_worked_out)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_worked_out)
        }
    },
    STRESSFUL_DAY(getString(R.string.server_tag_stressful_day)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_stressful_day)
        }
    },
    NOT_MY_BED(getString(R.string.server_tag_not_my_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_not_my_bed)
        }
    },
    ALCOHOL(getString(R.string.server_tag_alcohol)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_alcohol)
        }
    },
    TOBACCO(getString(R.string.server_tag_tobacco)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_tobacco)
        }
    },
    /**
     * The semicolon ends the constant list, and it is required because the enum body goes on to
     * declare the nested Meal class.
     */
    ELECTRONICS_BEFORE_BED(getString(R.string.server_tag_electronics_before_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_electronics_before_bed)
        }
    };

    /**
     * Meal is a plain holder class with no instance state, and its nested enums are not constants
     * of Tags, so Tags.values() never lists them.
     */
    class Meal {
        /**
         * Before and After hold constants with identical names, so the qualified form such as
         * Tags.Meal.Before.LUNCH is needed to tell them apart.
         */
        enum class Before(val serverTag: String) {
            BREAKFAST(getString(R.string.server_tag_before_breakfast)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_breakfast)
                }
            },
            LUNCH(getString(R.string.server_tag_before_lunch)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_lunch)
                }
            },
            DINNER(getString(R.string.server_tag_before_dinner)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_dinner)
                }
            },
            /**
             * A trailing comma is accepted after the last constant when no members follow.
             */
            SNACK(getString(R.string.server_tag_before_snack)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_snack)
                }
            },
        }

        /**
         * Has the same shape as Before, with its own server tags and captions, and needs the same
         * resource context at initialization.
         */
        enum class After(val serverTag: String) {
            BREAKFAST(getString(R.string.server_tag_after_breakfast)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_breakfast)
                }
            },
            LUNCH(getString(R.string.server_tag_after_lunch)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_lunch)
                }
            },
            DINNER(getString(R.string.server_tag_after_dinner)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_dinner)
                }
            },
            SNACK(getString(R.string.server_tag_after_snack)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_snack)
                }
            };
        }

        /**
         * The two public lists are built once, when Meal's companion initializes, so later
         * resource changes do not reach them.
         */
        companion object {
            /**
             * This is a getter, not a stored field, so each read builds a new list in After's
             * declaration order; only AFTER_MEAL_SERVER_TAGS reads it.
             */
            private val afters: List<String>
                get() {
                    val list = ArrayList<String>()
                    for (after in After.values()) {
                        list.add(after.serverTag)
                    }
                    return list
                }

            /**
             * Works the same way as afters but for Before: its four constants give a four-entry
             * list of the breakfast, lunch, dinner and snack server tags in that order.
             */
            private val befores: List<String>
                get() {
                    val list = ArrayList<String>()
                    for (before in Before.values()) {
                        list.add(before.serverTag)
                    }
                    return list
                }

            /**
             * The unmodifiable view makes add or remove calls throw UnsupportedOperationException,
             * and since the wrapped list was just built and nothing else refers to it, the
             * contents stay fixed.
             */
            val BEFORE_MEAL_SERVER_TAGS: List<String> = Collections.unmodifiableList(befores)

            /**
             * Because befores and afters are getters, the order of these two declarations does not
             * change the result.
             */
            val AFTER_MEAL_SERVER_TAGS: List<String> = Collections.unmodifiableList(afters)
        }
    }
}
