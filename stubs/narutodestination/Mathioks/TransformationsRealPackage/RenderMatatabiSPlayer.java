// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderMatatabiSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderMatatabiSPlayer extends RenderBijuuBase { }
