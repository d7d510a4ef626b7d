// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderGyukiSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderGyukiSPlayer extends RenderBijuuBase { }
