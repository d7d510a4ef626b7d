// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderMatatabiPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderMatatabiPlayer extends RenderBijuuBase { }
