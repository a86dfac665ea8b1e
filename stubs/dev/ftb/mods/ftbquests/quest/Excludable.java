// Stand-in for FTB Quests' Excludable: an object another questline can exclude.
package dev.ftb.mods.ftbquests.quest;

public interface Excludable {
    boolean isQuestObjectExcluded(TeamData data);
}
