// Stand-in for FTB Quests' Movable: an object placed on a chapter's page.
package dev.ftb.mods.ftbquests.quest;

public interface Movable {
}
