/*
 * A guide showing the text I18n gives for "New landscapes".
 */
package yo.activity.guide

import i18n.I18n

class NewLandscapesGuide(controller: AndroidGuideController) : Guide(controller, I18n.get("New landscapes"))
